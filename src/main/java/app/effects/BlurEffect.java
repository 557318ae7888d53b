/*
 * Blurs bitmaps for Glide in three steps. It copies the pixels into an int array, runs horizontal
 * and vertical box blurs over them three times, and writes the result into a bitmap taken from the
 * pool. equals, hashCode and updateDiskCacheKey all depend only on ID and radius, so effects with
 * the same radius share cached results.
 */
package app.effects;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * A Glide transformation that blurs by a radius in pixels: three box blurs across and down, which
 * come close to a Gaussian blur. A radius under 1 leaves the image as it is.
 */
public class BlurEffect extends BitmapTransformation {

  private static final String ID = "app.effects.BlurEffect";

  private final int radius;

  public BlurEffect(int radius) {
    this.radius = radius;
  }

  @Override
  protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth,
      int outHeight) {
    if (radius < 1) {
      return source;
    }
    int width = source.getWidth();
    int height = source.getHeight();
    int[] pixels = new int[width * height];
    int[] buffer = new int[pixels.length];
    source.getPixels(pixels, 0, width, 0, 0, width, height);
    // The radius is split over the three passes. A radius of 10 gives 3, a window of 7 pixels; a
    // radius of 1 or 2 still gives 1.
    int boxRadius = Math.max(1, radius / 3);
    for (int pass = 0; pass < 3; pass++) {
      // Rows go from pixels into buffer, then columns go from buffer back into pixels, so each
      // pass ends with the image in pixels. The second call swaps length and lines and steps by
      // width to walk down a column.
      boxBlur(pixels, buffer, width, height, boxRadius, 1, width);
      boxBlur(buffer, pixels, height, width, boxRadius, width, 1);
    }
    // The pooled bitmap may hold old content; setPixels overwrites all of it.
    Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
    result.setPixels(pixels, 0, width, 0, 0, width, height);
    return result;
  }

  /**
   * Averages each pixel with radius pixels on either side along lines of the given length; step
   * moves along a line, lineStep from one line to the next. Edges repeat the outermost pixel.
   */
  private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step,
      int lineStep) {
    int size = radius * 2 + 1;
    for (int line = 0; line < lines; line++) {
      int start = line * lineStep;
      // Running sums, one per channel. The first window counts the line's first pixel radius + 1
      // times, because indices below 0 clamp to it.
      int a = 0, r = 0, g = 0, b = 0;
      for (int i = -radius; i <= radius; i++) {
        int p = in[start + Math.min(Math.max(i, 0), length - 1) * step];
        // An unsigned shift, since a signed shift would carry the top bit of alpha into a negative
        // value.
        a += p >>> 24;
        r += (p >> 16) & 0xFF;
        g += (p >> 8) & 0xFF;
        b += p & 0xFF;
      }
      for (int i = 0; i < length; i++) {
        // Integer division truncates. With radius 1 over the channel values 0, 30, 60, the sum
        // starts at 0+0+30 = 30 and gives 10. It then slides to 0+30+60 = 90 and 30+60+60 = 150,
        // giving 30 and 50.
        out[start + i * step] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | b / size;
        // The pixel leaving the window and the one entering it, both clamped to the ends of the
        // line.
        int gone = in[start + Math.max(i - radius, 0) * step];
        int next = in[start + Math.min(i + radius + 1, length - 1) * step];
        a += (next >>> 24) - (gone >>> 24);
        r += ((next >> 16) & 0xFF) - ((gone >> 16) & 0xFF);
        g += ((next >> 8) & 0xFF) - ((gone >> 8) & 0xFF);
        b += (next & 0xFF) - (gone & 0xFF);
      }
    }
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof BlurEffect && ((BlurEffect) other).radius == radius;
  }

  @Override
  public int hashCode() {
    return ID.hashCode() * 31 + radius;
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    messageDigest.update((ID + radius).getBytes(StandardCharsets.UTF_8));
  }

}
