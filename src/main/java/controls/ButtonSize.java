/*
 * Two sizes; IconRes has a plain and a Large icon for each style.
 */
package controls;

public enum ButtonSize {
  NORMAL,
  LARGE
}
