package app.book;

import java.util.LinkedHashMap;
import java.util.Map;

import app.content.Features;
import app.content.FontSet;
import app.core.StringUtils;

public class BookDetails {

  private final String id;
  private final String name;
  private final String fontName;
  private final FontSet fontSet;
  private final Features features;
  private final Map<String, ChapterList> chapters = new LinkedHashMap<>();

  public BookDetails(String id, String name, String fontName, FontSet fontSet, Features features) {
    this.id = id;
    this.name = name;
    this.fontName = fontName;
    this.fontSet = fontSet;
    this.features = features;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public Features getFeatures() {
    return features;
  }

  public void addChapter(ChapterList chapter) {
    chapters.put(chapter.getId(), chapter);
  }

  public ChapterList getChapter(String id) {
    return id != null ? chapters.get(id) : null;
  }

  /**
   * The chapter's own font when it names one, else the book's.
   */
  public String getFontName(ChapterList chapter) {
    if (chapter != null && StringUtils.isNotEmpty(chapter.getFontName())) {
      return chapter.getFontName();
    }
    return fontName;
  }

  /**
   * The fonts offered for the book; every chapter shares them.
   */
  public FontSet getFontSet(ChapterList chapter) {
    return fontSet;
  }

}
