package app.base;

import app.model.DialogButton;

public interface DialogListener {
  void onButtonClicked(AppDialog dialog, DialogButton button);
}
