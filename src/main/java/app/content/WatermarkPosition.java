/*
 * Names the five watermark placements and turns one into pixel coordinates. fromString reads the
 * data file's text, and getLocation works out the watermark's top-left point from the image size,
 * the watermark size and the margin.
 */
package app.content;

import app.core.PixelPosition;

/**
 * Where the watermark sits on the image, written in the data file as "top-left", "top-right",
 * "bottom-left", "bottom-right" or "center"; anything else is bottom-right.
 */
public enum WatermarkPosition {
  TOP_LEFT,
  TOP_RIGHT,
  BOTTOM_LEFT,
  BOTTOM_RIGHT,
  CENTER;

  public static WatermarkPosition fromString(String value) {
    for (WatermarkPosition position : values()) {
      // "bottom-left" and "BOTTOM-LEFT" both match BOTTOM_LEFT. A null value never matches, so it
      // falls through to BOTTOM_RIGHT.
      if (position.name().replace('_', '-').equalsIgnoreCase(value)) {
        return position;
      }
    }
    return BOTTOM_RIGHT;
  }

  /**
   * The top-left corner of a width × height watermark, kept margin pixels from the edges it sits
   * at.
   */
  public static PixelPosition getLocation(WatermarkPosition position, int imageWidth,
      int imageHeight, int width, int height, int margin) {
    int right = imageWidth - width - margin;
    int bottom = imageHeight - height - margin;
    // For a 1000×800 image, a 200×100 watermark and margin 20, right is 780 and bottom is 680.
    // CENTER gives (400, 350) and ignores the margin. A watermark wider than the image gives a
    // negative x.
    return switch (position) {
      case TOP_LEFT -> new PixelPosition(margin, margin);
      case TOP_RIGHT -> new PixelPosition(right, margin);
      case BOTTOM_LEFT -> new PixelPosition(margin, bottom);
      case CENTER -> new PixelPosition((imageWidth - width) / 2, (imageHeight - height) / 2);
      default -> new PixelPosition(right, bottom);
    };
  }
}
