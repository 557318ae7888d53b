/*
 * Two static helpers: one joins path parts with a single slash, the other announces a saved file
 * and hands it to the media scanner.
 */
package app.util;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.widget.Toast;

import app.core.StringUtils;
import app.textimage.R;

public final class PathUtils {

  private PathUtils() {
  }

  /**
   * Joins two parts with one slash between them; an empty part gives the other.
   */
  public static String combine(String first, String second) {
    if (StringUtils.isEmpty(first)) {
      return second;
    }
    if (StringUtils.isEmpty(second)) {
      return first;
    }
    // Only the slashes at the join are trimmed: "a//" and "/b" give "a/b", and slashes inside
    // either part stay.
    return first.replaceAll("/+$", "") + "/" + second.replaceAll("^/+", "");
  }

  /**
   * Tells the user where the file went and has the media scanner add it.
   */
  public static void notifySaved(Activity activity, String path) {
    Toast.makeText(activity, activity.getString(R.string.Image_Saved, path), Toast.LENGTH_LONG)
        .show();
    // No MIME types and no callback are given, so the scanner judges the type itself and nothing
    // is told when it finishes.
    MediaScannerConnection.scanFile(activity, new String[] {path}, null, null);
  }

}
