package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.graphics.drawable.DrawableCompat;

public final class ResourceUtils {

  private ResourceUtils() {
  }

  public static int dpToPixels(Context context, int dp) {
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
    Drawable copy = DrawableCompat.wrap(drawable.mutate()).mutate();
    DrawableCompat.setTint(copy, color);
    return copy;
  }

}
