/*
 * Order matters here: moving a constant changes its ordinal and so the icons it gets.
 */
package controls;

/**
 * AudioControlButton picks its icons by ordinal: 1 and 2 are the second and third styles.
 */
public enum ButtonStyle {
  ARROW,
  CIRCLE,
  SQUARE
}
