/*
 * The effect drawn around the text: none, shadow or glow.
 */
package app.model;

public enum TextEffect {
  NONE,
  SHADOW,
  GLOW
}
