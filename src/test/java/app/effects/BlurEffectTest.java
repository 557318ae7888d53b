/*
 * Blurs a 40 by 40 bitmap that is black on the left half and white on the right, and checks that
 * the border between the halves turns grey while the outer columns keep their colour.
 */
package app.effects;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlurEffectTest {

  @Test
  public void blurMixesColoursAcrossAnEdge() {
    Bitmap source = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
    source.eraseColor(Color.BLACK);
    for (int y = 0; y < 40; y++) {
      for (int x = 20; x < 40; x++) {
        source.setPixel(x, y, Color.WHITE);
      }
    }
    // The pool adapter keeps no bitmaps, so the transform has to allocate its own output.
    Bitmap blurred = new BlurEffect(6).transform(new BitmapPoolAdapter(), source, 40, 40);
    // Column 19 is the last black column, next to the white edge, so its red value must land
    // between the two extremes. Columns 0 and 39 must stay within 10 of black and white.
    int edge = Color.red(blurred.getPixel(19, 20));
    assertTrue(edge > 40 && edge < 215);
    assertTrue(Color.red(blurred.getPixel(0, 20)) < 10);
    assertTrue(Color.red(blurred.getPixel(39, 20)) > 245);
  }

}
