package app.base;

import java.util.EnumSet;

import app.model.DialogButton;
import app.model.ProgressStyle;

/**
 * What a dialog shows: title, message, an optional progress style and its buttons.
 */
public class DialogOptions {

  private final String title;
  private final String message;
  private ProgressStyle progressStyle;
  private EnumSet<DialogButton> buttons = EnumSet.noneOf(DialogButton.class);
  private DialogListener listener;

  public DialogOptions(String title, String message) {
    this.title = title;
    this.message = message;
  }

  public String getTitle() {
    return title;
  }

  public String getMessage() {
    return message;
  }

  public ProgressStyle getProgressStyle() {
    return progressStyle;
  }

  public void setProgressStyle(ProgressStyle progressStyle) {
    this.progressStyle = progressStyle;
  }

  public EnumSet<DialogButton> getButtons() {
    return buttons;
  }

  public void setButtons(EnumSet<DialogButton> buttons) {
    this.buttons = buttons;
  }

  public DialogListener getListener() {
    return listener;
  }

  public void setListener(DialogListener listener) {
    this.listener = listener;
  }

}
