/*
 * Static helpers for drawing and saving: dp conversion, drawable tinting, colour parsing, asset
 * bitmaps, colour adjustment through one combined ColorMatrix, and writing JPEGs either to a file
 * path or as a new media store entry. Failures come back as null or false rather than as
 * exceptions, so callers must check the result.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;

import androidx.core.graphics.drawable.DrawableCompat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ResourceUtils {

  private ResourceUtils() {
  }

  public static int dpToPixels(Context context, int dp) {
    // The value is rounded to whole pixels: 10 dp at a density of 2 gives 20.
    return Math.round(toPixels(context, dp));
  }

  public static float toPixels(Context context, float dp) {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }

  /**
   * A tinted copy, so other users of the same drawable keep their colour. Null stays null.
   */
  public static Drawable tint(Drawable drawable, int color) {
    if (drawable == null) {
      return null;
    }
    // Calling mutate on both the drawable and the compat wrapper detaches them from the resource's
    // shared constant state before the tint is set.
    Drawable copy = DrawableCompat.wrap(drawable.mutate()).mutate();
    DrawableCompat.setTint(copy, color);
    return copy;
  }

  public static Drawable tintDrawable(Drawable drawable, int color) {
    // This hands the call to tint unchanged.
    return tint(drawable, color);
  }

  /**
   * The colour as #RRGGBB, #AARRGGBB or a colour name; null or a value that doesn't parse gives
   * the default.
   */
  public static int parseColor(String value, int defaultColor) {
    if (value == null) {
      return defaultColor;
    }
    try {
      // "#80FF0000" keeps its 0x80 alpha. A malformed value such as "#12" throws
      // IllegalArgumentException and gives the default.
      return Color.parseColor(value);
    } catch (IllegalArgumentException e) {
      return defaultColor;
    }
  }

  /**
   * The image at that path in the assets, or null when it can't be read.
   */
  public static Bitmap loadAssetBitmap(Context context, String path) {
    if (path == null) {
      return null;
    }
    try (InputStream in = context.getAssets().open(path)) {
      // decodeStream returns null for data that isn't an image, so that case also gives null.
      return BitmapFactory.decodeStream(in);
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * A copy with contrast (-80 to 80), brightness (-100 to 100) and saturation (-100 to 100)
   * applied; 0 leaves each as it is.
   */
  public static Bitmap adjustBitmap(Bitmap bitmap, int contrast, int brightness, int saturation) {
    // Contrast scales each channel about mid-grey: contrast 20 gives scale 1.2, and a shift of 128
    // × (1 − 1.2) = −25.6 keeps 128 at 128. Brightness adds brightness × 2.55 on top, so 100 adds
    // a full 255.
    float scale = (100 + contrast) / 100f;
    float shift = 128 * (1 - scale) + brightness * 255 / 100f;
    ColorMatrix matrix = new ColorMatrix();
    // The factor is 100 + saturation as a fraction: −100 gives 0 (greyscale) and 100 gives 2.
    matrix.setSaturation((100 + saturation) / 100f);
    // postConcat applies this matrix after the saturation one, so saturation is changed first,
    // then contrast and brightness. Alpha passes through unchanged.
    matrix.postConcat(new ColorMatrix(new float[] {
        scale, 0, 0, 0, shift,
        0, scale, 0, 0, shift,
        0, 0, scale, 0, shift,
        0, 0, 0, 1, 0}));
    // The result is always a new ARGB_8888 bitmap of the same size; the source is only read.
    Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
        Bitmap.Config.ARGB_8888);
    Paint paint = new Paint();
    paint.setColorFilter(new ColorMatrixColorFilter(matrix));
    new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
    return result;
  }

  /**
   * Writes the bitmap as a JPEG file; false when it can't be written.
   */
  public static boolean saveJpeg(Bitmap bitmap, String path, int quality) {
    // FileOutputStream creates or truncates the file. A missing parent folder throws
    // FileNotFoundException, which is an IOException, so the result is false.
    try (OutputStream out = new FileOutputStream(path)) {
      return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Adds the bitmap as a JPEG to the media store's images in that relative folder and returns its
   * content URI, or null (leaving no entry) when it can't be written.
   */
  public static Uri saveJpegToMediaStore(Context context, Bitmap bitmap, String fileName,
      int quality, String folder) {
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
    values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
    ContentResolver resolver = context.getContentResolver();
    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    if (uri == null) {
      return null;
    }
    // openOutputStream may return null, and that counts as a failed write.
    try (OutputStream out = resolver.openOutputStream(uri)) {
      if (out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
        return uri;
      }
    } catch (IOException e) {
      // Falls through to remove the entry.
    }
    // This is reached on a null stream, a failed compress or an IOException; the row inserted
    // above is deleted in each case.
    resolver.delete(uri, null, null);
    return null;
  }

}
