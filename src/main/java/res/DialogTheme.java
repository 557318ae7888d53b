/*
 * Holds the loading dialog style's resource id as a constant.
 */
package res;

import app.textimage.R;

public final class DialogTheme {
  public static final int loading = R.style.LoadingDialog;

  private DialogTheme() {
  }
}
