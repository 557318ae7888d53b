/*
 * The buttons a dialog can report: cancel, yes and no.
 */
package app.model;

public enum DialogButton {
  CANCEL,
  YES,
  NO
}
