/*
 * Checks that hasImageAdjustments turns true when any one of blur, brightness, contrast or
 * saturation is nonzero, negative values included.
 */
package app.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextOnImageSettingsTest {

  @Test
  public void anyImageAdjustmentCounts() {
    TextOnImageSettings settings = new TextOnImageSettings();
    assertFalse(settings.hasImageAdjustments());
    settings.setBlur(2);
    assertTrue(settings.hasImageAdjustments());
    // Each value is reset before the next one is set, so every check sees just one adjustment.
    settings.setBlur(0);
    settings.setBrightness(-10);
    assertTrue(settings.hasImageAdjustments());
    settings.setBrightness(0);
    settings.setContrast(5);
    assertTrue(settings.hasImageAdjustments());
    settings.setContrast(0);
    settings.setSaturation(-100);
    assertTrue(settings.hasImageAdjustments());
  }

}
