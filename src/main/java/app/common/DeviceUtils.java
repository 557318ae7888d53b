package app.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public final class DeviceUtils {

  private DeviceUtils() {
  }

  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
    return network != null && network.isConnected();
  }

  /**
   * From Android 10 apps write shared files through the media store.
   */
  public static boolean usesScopedStorage() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
  }

}
