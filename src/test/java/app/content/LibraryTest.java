package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.book.BookDetails;
import app.book.Reference;
import app.util.FontFace;
import app.util.FontManager;
import app.util.ResourceUtils;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void dataFileLoadsIntoTheLibrary() {
    Library library = Library.load(app);
    Config config = library.getConfig();
    assertEquals("DejaVu Sans", config.getFonts().getDefault().getName());
    assertEquals(2, config.getFonts().getCount());
    assertEquals(3, config.getAssetSets().get("background").size());
    assertNotNull(ResourceUtils.loadAssetBitmap(app,
        config.getAssetSets().get("watermark").get(0).getFilename()));
    assertEquals("bottom-right",
        config.getLayoutSettings().getString("text-on-image-watermark-position"));
    assertEquals(20, config.getLayoutSettings().getInt("text-on-image-watermark-width"));
    assertEquals("bold", config.getPropertyValue("ui.text-on-image", "font-weight"));
    assertEquals("#FFFFFF", config.getColorValue("ui.text-on-image", "color"));
    assertNotNull(library.getTheme().getColors()
        .getColor("SliderProgressColor", library.getTheme().getColorScheme()));

    BookDetails book = library.getBook("JHN");
    assertTrue(book.getFeatures().isEnabled("bc-allow-text-on-image-edit-text"));
    assertEquals("DejaVu Serif", book.getFontName(book.getChapter("3")));
    assertEquals("JHN-03.mp3", book.getChapter("3").getSection(16).getAudioInfo().getFilename());
    assertNull(library.getBook(null));
    assertEquals("John 3:16", library.getShareText(new Reference("JHN.3.16")));
  }

  @Test
  public void fontManagerLoadsTheNamedFontOrTheDefault() {
    Library library = Library.load(app);
    FontManager fonts = new FontManager();
    FontFace serif = fonts.loadFont(app, library, "DejaVu Serif");
    assertEquals("DejaVu Serif", serif.getName());
    assertTrue(serif.getTypeface() != null && serif.getTypeface() != Typeface.DEFAULT);
    assertEquals("DejaVu Sans", fonts.loadFont(app, library, "Missing").getName());
  }

}
