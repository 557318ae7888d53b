package app.content;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.book.AudioInfo;
import app.book.AudioSettings;
import app.book.BookDetails;
import app.book.ChapterList;
import app.book.Reference;
import app.book.Section;
import app.model.AssetItem;
import app.model.AssetList;
import app.model.AudioSource;
import app.util.FontFace;

/**
 * The books, settings and theme that the app's data file (assets/library.json) describes.
 */
public class Library {

  public static final String DATA_FILE = "library.json";

  private final Config config;
  private final Theme theme;
  private final String folderName;
  private final String shareText;
  private final Map<String, BookDetails> books = new HashMap<>();

  private Library(Config config, Theme theme, String folderName, String shareText) {
    this.config = config;
    this.theme = theme;
    this.folderName = folderName;
    this.shareText = shareText;
  }

  public static Library load(Context context) {
    try (InputStream in = context.getAssets().open(DATA_FILE)) {
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      in.transferTo(data);
      return parse(new JSONObject(data.toString(StandardCharsets.UTF_8.name())));
    } catch (IOException | JSONException e) {
      throw new IllegalStateException("Cannot read " + DATA_FILE, e);
    }
  }

  private static Library parse(JSONObject json) throws JSONException {
    JSONObject fontsJson = json.getJSONObject("fonts");
    FontSet fonts = new FontSet(fontsJson.getString("default"));
    JSONObject fontFiles = fontsJson.getJSONObject("files");
    for (Iterator<String> names = fontFiles.keys(); names.hasNext(); ) {
      String name = names.next();
      fonts.add(new FontFace(name, fontFiles.getString(name), null));
    }

    AudioSettings audioSettings = new AudioSettings();
    JSONObject sources = json.getJSONObject("audio-sources");
    for (Iterator<String> ids = sources.keys(); ids.hasNext(); ) {
      String id = ids.next();
      audioSettings.addSource(new AudioSource(id, sources.getString(id)));
    }

    Config config = new Config(fonts, audioSettings, json.getLong("download-timeout"));
    JSONObject assetSets = json.getJSONObject("asset-sets");
    for (Iterator<String> names = assetSets.keys(); names.hasNext(); ) {
      String name = names.next();
      AssetList list = new AssetList();
      JSONArray files = assetSets.getJSONArray(name);
      for (int i = 0; i < files.length(); i++) {
        list.add(new AssetItem(files.getString(i)));
      }
      config.getAssetSets().put(name, list);
    }
    JSONObject layout = json.getJSONObject("layout");
    for (Iterator<String> names = layout.keys(); names.hasNext(); ) {
      String name = names.next();
      config.getLayoutSettings().put(name, layout.getString(name));
    }
    readSections(json.getJSONObject("properties"), config, false);
    readSections(json.getJSONObject("colors"), config, true);
    readFeatures(json.getJSONObject("features"), config.getFeatures());

    JSONObject themeJson = json.getJSONObject("theme");
    Theme theme = new Theme(themeJson.getString("color-scheme"));
    JSONObject schemes = themeJson.getJSONObject("colors");
    for (Iterator<String> names = schemes.keys(); names.hasNext(); ) {
      String scheme = names.next();
      JSONObject colors = schemes.getJSONObject(scheme);
      for (Iterator<String> keys = colors.keys(); keys.hasNext(); ) {
        String key = keys.next();
        theme.getColors().put(key, scheme, colors.getString(key));
      }
    }

    Library library = new Library(config, theme, json.getString("folder-name"),
        json.getString("share-text"));
    JSONArray books = json.getJSONArray("books");
    for (int i = 0; i < books.length(); i++) {
      BookDetails book = readBook(books.getJSONObject(i), fonts);
      library.books.put(book.getId(), book);
    }
    return library;
  }

  private static void readSections(JSONObject sections, Config config, boolean colors)
      throws JSONException {
    for (Iterator<String> names = sections.keys(); names.hasNext(); ) {
      String section = names.next();
      JSONObject values = sections.getJSONObject(section);
      for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
        String key = keys.next();
        if (colors) {
          config.setColorValue(section, key, values.getString(key));
        } else {
          config.setPropertyValue(section, key, values.getString(key));
        }
      }
    }
  }

  private static void readFeatures(JSONObject json, Features features) throws JSONException {
    for (Iterator<String> names = json.keys(); names.hasNext(); ) {
      String name = names.next();
      features.set(name, json.getBoolean(name));
    }
  }

  private static BookDetails readBook(JSONObject json, FontSet libraryFonts) throws JSONException {
    FontSet fontSet = new FontSet(json.getString("font"));
    JSONArray fontNames = json.getJSONArray("fonts");
    for (int i = 0; i < fontNames.length(); i++) {
      FontFace font = libraryFonts.find(fontNames.getString(i));
      if (font != null) {
        fontSet.add(font);
      }
    }
    Features features = new Features();
    readFeatures(json.getJSONObject("features"), features);
    BookDetails book = new BookDetails(json.getString("id"), json.getString("name"),
        json.getString("font"), fontSet, features);
    JSONArray chapters = json.getJSONArray("chapters");
    for (int i = 0; i < chapters.length(); i++) {
      JSONObject chapterJson = chapters.getJSONObject(i);
      ChapterList chapter = new ChapterList(chapterJson.getString("id"),
          chapterJson.optString("font", null));
      JSONArray sections = chapterJson.getJSONArray("sections");
      for (int j = 0; j < sections.length(); j++) {
        JSONObject sectionJson = sections.getJSONObject(j);
        JSONObject audio = sectionJson.getJSONObject("audio");
        chapter.getSections().add(new Section(sectionJson.getInt("number"),
            new AudioInfo(audio.getString("file"), audio.getString("source"))));
      }
      book.addChapter(chapter);
    }
    return book;
  }

  public Config getConfig() {
    return config;
  }

  public Theme getTheme() {
    return theme;
  }

  public BookDetails getBook(String id) {
    return id != null ? books.get(id) : null;
  }

  /**
   * The folder that saved images go to, under the device's pictures.
   */
  public String getFolderName() {
    return folderName;
  }

  /**
   * The share text with {book}, {chapter} and {section} filled from the reference; a part the
   * reference lacks is left out.
   */
  public String getShareText(Reference reference) {
    BookDetails book = reference != null ? getBook(reference.getBookId()) : null;
    String bookName = book != null ? book.getName()
        : reference != null && reference.getBookId() != null ? reference.getBookId() : "";
    String chapter = reference != null && reference.getChapterId() != null
        ? reference.getChapterId() : "";
    String section = reference != null && reference.getSectionNumber() > 0
        ? String.valueOf(reference.getSectionNumber()) : "";
    return shareText.replace("{book}", bookName).replace("{chapter}", chapter)
        .replace("{section}", section).trim();
  }

}
