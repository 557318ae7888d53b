/*
 * Loads the Library from the test application and checks FontManager.loadFont. A font in the
 * library comes back with its own typeface. An unknown name falls back, by name, to the default
 * sans face.
 */
package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.FontFace;
import app.util.FontManager;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void fontManagerLoadsTheNamedFontOrTheDefault() {
    Library library = Library.load(app);
    FontManager fonts = new FontManager();
    FontFace serif = fonts.loadFont(app, library, "DejaVu Serif");
    assertEquals("DejaVu Serif", serif.getName());
    // Typeface.DEFAULT is ruled out, so the check proves that a distinct face was built.
    assertTrue(serif.getTypeface() != null && serif.getTypeface() != Typeface.DEFAULT);
    assertEquals("DejaVu Sans", fonts.loadFont(app, library, "Missing").getName());
  }

}
