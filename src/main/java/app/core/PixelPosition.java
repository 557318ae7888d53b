/*
 * An immutable x, y point in pixels, as returned by WatermarkPosition.getLocation.
 */
package app.core;

public class PixelPosition {

  private final int x;
  private final int y;

  public PixelPosition(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

}
