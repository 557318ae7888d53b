/*
 * Checks where WatermarkPosition places a mark, and which position name parsing falls back to.
 */
package app.content;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.core.PixelPosition;

public class WatermarkPositionTest {

  private static void assertLocation(String position, int x, int y) {
    PixelPosition location = WatermarkPosition.getLocation(
        WatermarkPosition.fromString(position), 1000, 800, 200, 100, 10);
    assertEquals(x, location.getX());
    assertEquals(y, location.getY());
  }

  @Test
  public void eachPositionKeepsTheMarginFromItsEdges() {
    assertLocation("top-left", 10, 10);
    assertLocation("top-right", 790, 10);
    assertLocation("bottom-left", 10, 690);
    assertLocation("bottom-right", 790, 690);
    assertLocation("center", 400, 350);
  }

  @Test
  public void unknownPositionIsBottomRight() {
    assertEquals(WatermarkPosition.BOTTOM_RIGHT, WatermarkPosition.fromString("middle"));
    assertEquals(WatermarkPosition.BOTTOM_RIGHT, WatermarkPosition.fromString(null));
  }

}
