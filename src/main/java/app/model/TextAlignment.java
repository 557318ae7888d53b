/*
 * Horizontal alignment of the text lines.
 */
package app.model;

public enum TextAlignment {
  LEFT,
  CENTER,
  RIGHT
}
