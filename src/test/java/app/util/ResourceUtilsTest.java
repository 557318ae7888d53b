/*
 * Checks the ResourceUtils colour helpers on solid 4 by 4 bitmaps: what each adjustBitmap argument
 * does, that adjustBitmap leaves its source untouched, and parseColor's fallback.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {

  private static Bitmap solid(int color) {
    Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    return bitmap;
  }

  @Test
  public void adjustBitmapChangesACopy() {
    int color = Color.rgb(100, 60, 30);
    Bitmap source = solid(color);

    // The arguments act as contrast, brightness and saturation, in that order. A brightness of 50
    // raises red from 100 past 200 and blue from 30 past 130.
    int brighter = ResourceUtils.adjustBitmap(source, 0, 50, 0).getPixel(1, 1);
    assertTrue(Color.red(brighter) > 200 && Color.blue(brighter) > 130);

    int contrasted = ResourceUtils.adjustBitmap(source, 50, 0, 0).getPixel(1, 1);
    // Contrast pushes this dark colour further down.
    assertTrue(Color.red(contrasted) < 100 && Color.blue(contrasted) < 30);

    int grey = ResourceUtils.adjustBitmap(source, 0, 0, -100).getPixel(1, 1);
    // A saturation of -100 makes the pixel grey, with red and blue within 1 of each other.
    assertEquals(Color.red(grey), Color.blue(grey), 1);

    assertEquals(color, ResourceUtils.adjustBitmap(source, 0, 0, 0).getPixel(1, 1));
    // All zeros keep the colour, and the source still holds it after every call, so each call
    // draws into a new bitmap.
    assertEquals(color, source.getPixel(1, 1));
  }

  @Test
  public void parseColorFallsBackToTheDefault() {
    // A six-digit hex colour gains full alpha, while null or unparsable text gives the default.
    assertEquals(0xFF112233, ResourceUtils.parseColor("#112233", 0));
    assertEquals(7, ResourceUtils.parseColor("not a colour", 7));
    assertEquals(7, ResourceUtils.parseColor(null, 7));
  }

}
