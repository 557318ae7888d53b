/*
 * Holds a theme's scheme name and one Colors table that every caller of getColors shares. The
 * colours of all schemes live in one flat map keyed "scheme/key". Each lookup names its scheme,
 * usually the one getColorScheme returns.
 */
package app.content;

import java.util.HashMap;
import java.util.Map;

/**
 * Colours by key for each colour scheme, and the scheme in use.
 */
public class Theme {

  private final String colorScheme;
  private final Colors colors = new Colors();

  public Theme(String colorScheme) {
    this.colorScheme = colorScheme;
  }

  public String getColorScheme() {
    return colorScheme;
  }

  public Colors getColors() {
    return colors;
  }

  public static class Colors {

    private final Map<String, String> values = new HashMap<>();

    public void put(String key, String scheme, String color) {
      // Scheme "dark" with key "TextColor" is stored under "dark/TextColor"; a second put for the
      // same pair replaces the colour.
      values.put(scheme + "/" + key, color);
    }

    /**
     * The colour as written in the data file, or null when the scheme has none for the key.
     */
    public String getColor(String key, String scheme) {
      return values.get(scheme + "/" + key);
    }

  }

}
