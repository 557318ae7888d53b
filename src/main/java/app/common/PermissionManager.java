package app.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.content.Features;

/**
 * The actions that need the user's consent, by tag: 204 save image, 205 share image, 206 share
 * video, 209 save video, 210 pick an image from storage. Each needs its feature flag and the
 * runtime permission it takes on this version of Android.
 */
public class PermissionManager {

  private final Activity activity;
  private final Features features;

  public PermissionManager(Activity activity, Features features) {
    this.activity = activity;
    this.features = features;
  }

  public boolean isFeatureEnabled(int tag) {
    return features.isEnabled(String.valueOf(tag));
  }

  public boolean hasPermission(int tag) {
    String permission = getPermission(tag);
    return permission == null
        || ContextCompat.checkSelfPermission(activity, permission)
        == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * True when the permission is held; otherwise asks the user for it and returns false.
   */
  public boolean requestAccess(int tag) {
    if (hasPermission(tag)) {
      return true;
    }
    ActivityCompat.requestPermissions(activity, new String[] {getPermission(tag)}, tag);
    return false;
  }

  private static String getPermission(int tag) {
    if (tag == 210) {
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
          ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }
    // Saving to shared storage needs a permission only before the media store (Android 10).
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
        ? Manifest.permission.WRITE_EXTERNAL_STORAGE : null;
  }

}
