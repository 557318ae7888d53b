/*
 * Immutable value pairing a font's name and asset file with its typeface; FontManager builds one
 * with the loaded typeface, and TextRenderer uses the default typeface when it is null.
 */
package app.util;

import android.graphics.Typeface;

/**
 * A font of the library: its name, its file in the assets and, once loaded, its typeface.
 */
public class FontFace {

  private final String name;
  private final String file;
  private final Typeface typeface;

  public FontFace(String name, String file, Typeface typeface) {
    this.name = name;
    this.file = file;
    this.typeface = typeface;
  }

  public String getName() {
    return name;
  }

  public String getFile() {
    return file;
  }

  public Typeface getTypeface() {
    return typeface;
  }

}
