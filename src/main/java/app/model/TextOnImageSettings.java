/*
 * Mutable settings of the text-on-image editor, with their defaults set in the field declarations.
 * copyFrom overwrites every field from another instance. hasBackground and hasImageAdjustments
 * summarise the state. The text colour is kept as a hex string built from an int colour.
 */
package app.model;

/**
 * What the text-on-image editor draws and how. The font size and top are percentages of the
 * image's height, the text width and left edge of its width (SizeUnit has only PERCENT). Line
 * height (-20 to 100) is a percentage of the font size added between lines; letter spacing and
 * effect size are in ems; opacity is 50 to 100; the reference size is a percentage of the text
 * size; blur, brightness, contrast and saturation adjust the image (0 is none).
 */
public class TextOnImageSettings {

  private String fontName;
  /**
   * With this default, a background that is set without naming a source is read from the assets;
   * hasBackground depends only on backgroundPath.
   */
  private ImageSource backgroundSource = ImageSource.ASSETS;
  private String backgroundPath;
  private int blur;
  private int brightness;
  private int contrast;
  private int saturation;
  /**
   * The default is 8 percent of the image height.
   */
  private float fontSize = 8;
  private float top;
  private VerticalPosition verticalPosition = VerticalPosition.CENTER;
  /**
   * The image's size in pixels; both stay 0 until they are set.
   */
  private int imageWidth;
  private int imageHeight;
  /**
   * Opaque white.
   */
  private String textColor = "#FFFFFFFF";
  private TextAlignment alignment = TextAlignment.CENTER;
  private boolean bold;
  private boolean italic;
  private boolean referenceBold;
  private boolean referenceItalic;
  private TextEffect effect = TextEffect.SHADOW;
  /**
   * 0.05 em, so a 40 pixel font gets a 2 pixel shadow or glow.
   */
  private float effectSize = 0.05f;
  private float letterSpacing;
  private int lineHeight;
  /**
   * Fully opaque.
   */
  private int opacity = 100;
  /**
   * By default the reference text is 70 percent of the main text size.
   */
  private int referenceSize = 70;
  /**
   * With left at 10, the default text block spans 10 to 90 percent of the image width, which
   * centres it.
   */
  private float width = 80;
  private float left = 10;

  /**
   * Copies field by field, so a new field must be added here too, or copies keep its old value.
   * Enum and string values are shared between the two instances, which is harmless because both
   * kinds are immutable.
   */
  public void copyFrom(TextOnImageSettings other) {
    fontName = other.fontName;
    backgroundSource = other.backgroundSource;
    backgroundPath = other.backgroundPath;
    blur = other.blur;
    brightness = other.brightness;
    contrast = other.contrast;
    saturation = other.saturation;
    fontSize = other.fontSize;
    top = other.top;
    verticalPosition = other.verticalPosition;
    imageWidth = other.imageWidth;
    imageHeight = other.imageHeight;
    textColor = other.textColor;
    alignment = other.alignment;
    bold = other.bold;
    italic = other.italic;
    referenceBold = other.referenceBold;
    referenceItalic = other.referenceItalic;
    effect = other.effect;
    effectSize = other.effectSize;
    letterSpacing = other.letterSpacing;
    lineHeight = other.lineHeight;
    opacity = other.opacity;
    referenceSize = other.referenceSize;
    width = other.width;
    left = other.left;
  }

  public boolean hasImageAdjustments() {
    // True when any one of the four is non-zero; negative values count as adjustments too.
    return blur != 0 || brightness != 0 || contrast != 0 || saturation != 0;
  }

  public boolean hasBackground() {
    // A null path means there is no background; an empty path still counts as one.
    return backgroundPath != null;
  }

  public void setBackground(ImageSource source, String path) {
    backgroundSource = source;
    backgroundPath = path;
  }

  /**
   * Stored as #AARRGGBB.
   */
  public void setTextColor(int color) {
    // %08X pads to eight hex digits and prints a negative int as its two's complement. So
    // 0xFF000000 becomes "#FF000000" and 0x80 becomes "#00000080".
    textColor = String.format("#%08X", color);
  }

  public String getFontName() {
    return fontName;
  }

  public void setFontName(String fontName) {
    this.fontName = fontName;
  }

  public ImageSource getBackgroundSource() {
    return backgroundSource;
  }

  public String getBackgroundPath() {
    return backgroundPath;
  }

  public int getBlur() {
    return blur;
  }

  public void setBlur(int blur) {
    this.blur = blur;
  }

  public int getBrightness() {
    return brightness;
  }

  public void setBrightness(int brightness) {
    this.brightness = brightness;
  }

  public int getContrast() {
    return contrast;
  }

  public void setContrast(int contrast) {
    this.contrast = contrast;
  }

  public int getSaturation() {
    return saturation;
  }

  public void setSaturation(int saturation) {
    this.saturation = saturation;
  }

  public float getFontSize() {
    return fontSize;
  }

  public void setFontSize(SizeUnit unit, float fontSize) {
    this.fontSize = fontSize;
  }

  public float getTop() {
    return top;
  }

  public void setTop(SizeUnit unit, float top) {
    this.top = top;
  }

  public VerticalPosition getVerticalPosition() {
    return verticalPosition;
  }

  public void setVerticalPosition(VerticalPosition verticalPosition) {
    this.verticalPosition = verticalPosition;
  }

  public int getImageWidth() {
    return imageWidth;
  }

  public void setImageWidth(int imageWidth) {
    this.imageWidth = imageWidth;
  }

  public int getImageHeight() {
    return imageHeight;
  }

  public void setImageHeight(int imageHeight) {
    this.imageHeight = imageHeight;
  }

  public String getTextColor() {
    return textColor;
  }

  public TextAlignment getAlignment() {
    return alignment;
  }

  public void setAlignment(TextAlignment alignment) {
    this.alignment = alignment;
  }

  public boolean isBold() {
    return bold;
  }

  public void setBold(boolean bold) {
    this.bold = bold;
  }

  public boolean isItalic() {
    return italic;
  }

  public void setItalic(boolean italic) {
    this.italic = italic;
  }

  public boolean isReferenceBold() {
    return referenceBold;
  }

  public void setReferenceBold(boolean referenceBold) {
    this.referenceBold = referenceBold;
  }

  public boolean isReferenceItalic() {
    return referenceItalic;
  }

  public void setReferenceItalic(boolean referenceItalic) {
    this.referenceItalic = referenceItalic;
  }

  public TextEffect getEffect() {
    return effect;
  }

  public void setEffect(TextEffect effect) {
    this.effect = effect;
  }

  public float getEffectSize() {
    return effectSize;
  }

  public void setEffectSize(float effectSize) {
    this.effectSize = effectSize;
  }

  public float getLetterSpacing() {
    return letterSpacing;
  }

  public void setLetterSpacing(float letterSpacing) {
    this.letterSpacing = letterSpacing;
  }

  public int getLineHeight() {
    return lineHeight;
  }

  public void setLineHeight(SizeUnit unit, int lineHeight) {
    this.lineHeight = lineHeight;
  }

  public int getOpacity() {
    return opacity;
  }

  public void setOpacity(int opacity) {
    this.opacity = opacity;
  }

  public int getReferenceSize() {
    return referenceSize;
  }

  public void setReferenceSize(int referenceSize) {
    this.referenceSize = referenceSize;
  }

  public float getWidth() {
    return width;
  }

  public void setWidth(float width) {
    this.width = width;
  }

  public float getLeft() {
    return left;
  }

  public void setLeft(float left) {
    this.left = left;
  }

}
