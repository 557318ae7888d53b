/*
 * Static factories build the loading dialog in layers. createDefault and createWithMessages fill
 * in defaults and delegate to createWithOptions. That method assembles the views, sets the title
 * and cancel behaviour, and shows the dialog before returning it, so callers receive an
 * already-visible dialog.
 */
package app.audio.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import res.DialogTheme;

/**
 * Dialog in the loading theme that holds a wrap-content ProgressBar, with the message beside it
 * when there is one.
 */
public class LoadingDialog extends Dialog {

  public LoadingDialog(Context context) {
    super(context, DialogTheme.loading);
  }

  public static LoadingDialog createDefault(Context context) {
    // An empty title and message leave only the spinner.
    return createWithMessages(context,"","",false);
  }

  public static LoadingDialog createWithMessages(
      Context context,
      CharSequence title,
      CharSequence message, boolean indeterminate) {
    // Not cancelable, and with no cancel listener.
    return createWithOptions(
        context,
        title,
        message,
        indeterminate,
        false,
        null);
  }

  public static LoadingDialog createWithOptions(Context context,
      CharSequence title,
      CharSequence message,
      boolean indeterminate,
      boolean cancelable,
      DialogInterface.OnCancelListener cancelListener) {
    LoadingDialog dialog = new LoadingDialog(context);
    // @formatter:off
    dialog.setTitle(title);
    dialog.setCancelable(cancelable);
    dialog.setOnCancelListener(cancelListener);
    LinearLayout content = new LinearLayout(context);
    // A LinearLayout is horizontal by default, so this centres the text vertically against the
    // spinner beside it.
    content.setGravity(Gravity.CENTER_VERTICAL);
    content.addView(new ProgressBar(context));
    // TextUtils.isEmpty treats null and empty alike, so neither adds a text view.
    if (!TextUtils.isEmpty(message)) {
      TextView messageView = new TextView(context);
      messageView.setText(message);
      content.addView(messageView);
    }
    dialog.addContentView(content,
        new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
    // @formatter:on
    dialog.show();
    return dialog;
  }

}
