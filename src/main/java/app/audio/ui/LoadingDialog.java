package app.audio.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import res.DialogTheme;

/**
 * Dialog in the loading theme that holds a wrap-content ProgressBar.
 */
public class LoadingDialog extends Dialog {

  public LoadingDialog(Context context) {
    super(context, DialogTheme.loading);
  }

  /**
   * Empty title, not cancelable.
   */
  public static LoadingDialog createDefault(Context context) {
    return createWithMessages(context,"","",false);
  }

  public static LoadingDialog createWithMessages(
      Context context,
      CharSequence title,
      CharSequence message, boolean indeterminate) {
    return createWithOptions(
        context,
        title,
        message,
        indeterminate,
        false,
        null);
  }

  /**
   * Shows the dialog before returning it; the caller keeps the reference to dismiss it.
   */
  public static LoadingDialog createWithOptions(Context context,
      CharSequence title,
      CharSequence message,
      boolean indeterminate,
      boolean cancelable,
      DialogInterface.OnCancelListener cancelListener) {
    LoadingDialog dia = new LoadingDialog(context);
    // @formatter:off
    dia.setTitle(title);
    // When not cancelable, back and outside touches don't dismiss it and the cancel listener is
    // not called.
    dia.setCancelable(cancelable);
    dia.setOnCancelListener(cancelListener);
    dia.addContentView(new ProgressBar(context),
        new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
    // @formatter:on
    dia.show();
    return dia;
  }

}
