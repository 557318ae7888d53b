/*
 * Resolves a font name through the library's font set and caches one FontFace per resolved name,
 * so each asset is read at most once per manager.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

import app.content.FontSet;
import app.content.Library;

/**
 * Loads the library's fonts from the assets, each once. An unknown name gives the default font;
 * a file that can't be read gives the system's default typeface.
 */
public class FontManager {

  private final Map<String, FontFace> loaded = new HashMap<>();

  public FontFace loadFont(Context context, Library library, String name) {
    FontSet fonts = library.getConfig().getFonts();
    FontFace font = fonts.find(name);
    if (font == null) {
      font = fonts.getDefault();
    }
    // The cache is keyed by the resolved name, so every unknown name shares the default font's
    // entry.
    FontFace face = loaded.get(font.getName());
    if (face == null) {
      Typeface typeface;
      try {
        typeface = Typeface.createFromAsset(context.getAssets(), font.getFile());
      } catch (RuntimeException e) {
        typeface = Typeface.DEFAULT;
      }
      face = new FontFace(font.getName(), font.getFile(), typeface);
      loaded.put(font.getName(), face);
    }
    return face;
  }

}
