package app.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import app.model.DialogButton;
import app.model.ProgressStyle;

/**
 * A dialog built from DialogOptions: Yes is the positive button, No the negative and Cancel the
 * neutral one; a button press closes it and tells the listener which. Back doesn't close it.
 */
public class AppDialog {

  private final AlertDialog dialog;

  public AppDialog(Context context, DialogOptions options) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context)
        .setTitle(options.getTitle())
        .setMessage(options.getMessage())
        .setCancelable(false);
    if (options.getProgressStyle() == ProgressStyle.INDETERMINATE) {
      ProgressBar progress = new ProgressBar(context);
      progress.setIndeterminate(true);
      builder.setView(progress);
    }
    for (DialogButton button : options.getButtons()) {
      DialogInterface.OnClickListener click = (d, which) -> {
        if (options.getListener() != null) {
          options.getListener().onButtonClicked(this, button);
        }
      };
      switch (button) {
        case YES -> builder.setPositiveButton(android.R.string.yes, click);
        case NO -> builder.setNegativeButton(android.R.string.no, click);
        case CANCEL -> builder.setNeutralButton(android.R.string.cancel, click);
      }
    }
    dialog = builder.create();
  }

  public void show() {
    dialog.show();
  }

  public void dismiss() {
    dialog.dismiss();
  }

}
