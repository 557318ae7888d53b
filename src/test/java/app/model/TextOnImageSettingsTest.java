package app.model;

import static org.junit.Assert.assertEquals;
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

  @Test
  public void copyFromTakesEverySetting() {
    TextOnImageSettings source = new TextOnImageSettings();
    source.setFontName("DejaVu Serif");
    source.setBackground(ImageSource.STORAGE, "/tmp/photo.jpg");
    source.setBlur(3);
    source.setFontSize(SizeUnit.PERCENT, 12.5f);
    source.setTop(SizeUnit.PERCENT, 40);
    source.setVerticalPosition(VerticalPosition.NONE);
    source.setTextColor(0xFF112233);
    source.setAlignment(TextAlignment.RIGHT);
    source.setReferenceItalic(true);
    source.setEffect(TextEffect.GLOW);
    source.setLineHeight(SizeUnit.PERCENT, 30);
    source.setWidth(55);

    TextOnImageSettings copy = new TextOnImageSettings();
    copy.copyFrom(source);

    assertEquals("DejaVu Serif", copy.getFontName());
    assertEquals(ImageSource.STORAGE, copy.getBackgroundSource());
    assertEquals("/tmp/photo.jpg", copy.getBackgroundPath());
    assertEquals(3, copy.getBlur());
    assertEquals(12.5f, copy.getFontSize(), 0);
    assertEquals(40, copy.getTop(), 0);
    assertEquals(VerticalPosition.NONE, copy.getVerticalPosition());
    assertEquals("#FF112233", copy.getTextColor());
    assertEquals(TextAlignment.RIGHT, copy.getAlignment());
    assertTrue(copy.isReferenceItalic());
    assertEquals(TextEffect.GLOW, copy.getEffect());
    assertEquals(30, copy.getLineHeight());
    assertEquals(55, copy.getWidth(), 0);
  }

}
