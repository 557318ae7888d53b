/*
 * How the text is placed vertically: centred, or not placed at all.
 */
package app.model;

public enum VerticalPosition {
  NONE,
  CENTER
}
