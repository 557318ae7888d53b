package app.content;

import java.util.ArrayList;
import java.util.List;

import app.util.FontFace;

/**
 * Fonts by name with the asset file of each; the default is the one named so, else the first.
 */
public class FontSet {

  private final List<FontFace> fonts = new ArrayList<>();
  private final String defaultName;

  public FontSet(String defaultName) {
    this.defaultName = defaultName;
  }

  public void add(FontFace font) {
    fonts.add(font);
  }

  public int getCount() {
    return fonts.size();
  }

  public FontFace find(String name) {
    for (FontFace font : fonts) {
      if (font.getName().equals(name)) {
        return font;
      }
    }
    return null;
  }

  public FontFace getDefault() {
    FontFace font = find(defaultName);
    return font != null || fonts.isEmpty() ? font : fonts.get(0);
  }

  public List<String> getFontNames() {
    List<String> names = new ArrayList<>();
    for (FontFace font : fonts) {
      names.add(font.getName());
    }
    return names;
  }

}
