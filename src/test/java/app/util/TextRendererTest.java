/*
 * Renders a short text and reference onto 400 by 400 grey bitmaps with TextRenderer and checks the
 * layout by looking at pixels. settings gives a fresh 400-square setup with no effect. render
 * draws into a new grey bitmap and also asserts that draw returns the same height that
 * measureHeight predicts. firstLitRow finds the top of the drawn text as the first row with any
 * non-grey pixel.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.content.Library;
import app.model.SizeUnit;
import app.model.TextEffect;
import app.model.TextOnImageSettings;
import app.model.VerticalPosition;

@RunWith(RobolectricTestRunner.class)
public class TextRendererTest {

  private static final String TEXT = "For God so loved the world";

  private final TextRenderer renderer = new TextRenderer();
  /**
   * Loaded once per test instance from the library; the same face is used for both measuring and
   * drawing.
   */
  private final FontFace font = new FontManager().loadFont(
      RuntimeEnvironment.getApplication(), Library.load(RuntimeEnvironment.getApplication()),
      "DejaVu Sans");

  private TextOnImageSettings settings() {
    TextOnImageSettings settings = new TextOnImageSettings();
    settings.setImageWidth(400);
    settings.setImageHeight(400);
    settings.setEffect(TextEffect.NONE);
    return settings;
  }

  private Bitmap render(TextOnImageSettings settings) {
    Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.GRAY);
    int height = renderer.draw(new Canvas(bitmap), settings, font, TEXT, "John 3:16");
    assertEquals(renderer.measureHeight(settings, font, TEXT, "John 3:16"), height);
    return bitmap;
  }

  private static int firstLitRow(Bitmap bitmap) {
    for (int y = 0; y < bitmap.getHeight(); y++) {
      for (int x = 0; x < bitmap.getWidth(); x++) {
        if (bitmap.getPixel(x, y) != Color.GRAY) {
          return y;
        }
      }
    }
    // -1 means nothing was drawn, which fails the range checks below.
    return -1;
  }

  @Test
  public void heightGrowsWithFontSizeAndLongTextWraps() {
    TextOnImageSettings settings = settings();
    settings.setFontSize(SizeUnit.PERCENT, 5);
    int small = renderer.measureHeight(settings, font, TEXT, null);
    settings.setFontSize(SizeUnit.PERCENT, 10);
    int large = renderer.measureHeight(settings, font, TEXT, null);
    assertTrue(large > small);
    // Three copies of the text no longer fit on one line, so wrapping adds lines, and a reference
    // adds its own height.
    assertTrue(renderer.measureHeight(settings, font, TEXT + TEXT + TEXT, null) > large);
    assertTrue(renderer.measureHeight(settings, font, TEXT, "John 3:16") > large);
  }

  @Test
  public void textSitsAtItsTopOrInTheCentre() {
    TextOnImageSettings settings = settings();
    settings.setVerticalPosition(VerticalPosition.NONE);
    settings.setTop(SizeUnit.PERCENT, 10);
    int top = firstLitRow(render(settings));
    // The top at 10 percent of 400 is row 40; up to 20 rows of slack allow for space above the
    // first glyphs.
    assertTrue(top >= 40 && top < 60);
    settings.setVerticalPosition(VerticalPosition.CENTER);
    int height = renderer.measureHeight(settings, font, TEXT, "John 3:16");
    int centred = firstLitRow(render(settings));
    // Centred text should start at (400 - height) / 2; for example, a height of 120 puts it at row
    // 140, and it must land within 15 rows of that.
    assertTrue(Math.abs(centred - (400 - height) / 2) < 15);
  }

  @Test
  public void effectsChangePixels() {
    TextOnImageSettings settings = settings();
    Bitmap plain = render(settings);
    settings.setEffect(TextEffect.SHADOW);
    // The effect size stays the same when switching to glow, so the shadow and glow renders differ
    // only in their effect type.
    settings.setEffectSize(0.1f);
    Bitmap shadow = render(settings);
    settings.setEffect(TextEffect.GLOW);
    Bitmap glow = render(settings);
    assertFalse(plain.sameAs(shadow));
    assertFalse(plain.sameAs(glow));
    assertFalse(shadow.sameAs(glow));
  }

}
