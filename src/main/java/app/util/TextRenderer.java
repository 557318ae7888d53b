/*
 * createLayout builds one StaticLayout from the settings and scales sizes to the image: font size
 * is a percent of the image height, while width and left are percents of the image width. draw
 * places that layout on the canvas and measureHeight only returns its height, so the two agree for
 * the same arguments. The main text and the reference get separate bold and italic spans, and the
 * reference is sized relative to the text.
 */
package app.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import app.core.StringUtils;
import app.model.TextOnImageSettings;
import app.model.VerticalPosition;

/**
 * Lays out the text, and the reference on a line of its own after it, as the settings say, and
 * draws it on the image.
 */
public class TextRenderer {

  /**
   * Draws the text block and returns its height in pixels.
   */
  public int draw(Canvas canvas, TextOnImageSettings settings, FontFace font, String text,
      String referenceText) {
    StaticLayout layout = createLayout(settings, font, text, referenceText);
    int height = layout.getHeight();
    // Left is a percent of the image width: left 10 on a 1080-pixel image gives 108.
    float left = settings.getLeft() * settings.getImageWidth() / 100;
    // Centring ignores top: a 400-pixel block on a 1920-pixel image starts at (1920 − 400) / 2 =
    // 760.
    float top = settings.getVerticalPosition() == VerticalPosition.CENTER
        ? (settings.getImageHeight() - height) / 2f
        : settings.getTop() * settings.getImageHeight() / 100;
    // save and restore keep the translation from affecting later drawing on the same canvas.
    canvas.save();
    canvas.translate(left, top);
    layout.draw(canvas);
    canvas.restore();
    return height;
  }

  /**
   * The height that draw would return, without drawing.
   */
  public int measureHeight(TextOnImageSettings settings, FontFace font, String text,
      String referenceText) {
    return createLayout(settings, font, text, referenceText).getHeight();
  }

  private StaticLayout createLayout(TextOnImageSettings settings, FontFace font, String text,
      String referenceText) {
    // Text size is a percent of the image height, at least 1 pixel: font size 5 on a 1920-pixel
    // image gives 96.
    float textSize = Math.max(1, settings.getFontSize() * settings.getImageHeight() / 100);
    TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    paint.setTypeface(font != null && font.getTypeface() != null
        ? font.getTypeface() : Typeface.DEFAULT);
    paint.setTextSize(textSize);
    paint.setLetterSpacing(settings.getLetterSpacing());
    int color = ResourceUtils.parseColor(settings.getTextColor(), Color.WHITE);
    paint.setColor(color);
    // This must come after setColor, which also sets alpha. The colour's alpha is scaled by the
    // opacity percent, so alpha 255 at opacity 50 gives 127.
    paint.setAlpha(Color.alpha(color) * settings.getOpacity() / 100);
    // The radius is kept at least 1, because setShadowLayer with radius 0 removes the shadow
    // layer.
    float radius = Math.max(1, settings.getEffectSize() * textSize);
    switch (settings.getEffect()) {
      case SHADOW -> paint.setShadowLayer(radius, radius / 2, radius / 2, 0xCC000000);
      // The glow uses the text colour forced opaque, with no offset.
      case GLOW -> paint.setShadowLayer(radius, 0, 0, color | 0xFF000000);
      default -> paint.clearShadowLayer();
    }

    SpannableStringBuilder content = new SpannableStringBuilder(text != null ? text : "");
    setStyle(content, 0, settings.isBold(), settings.isItalic());
    if (StringUtils.isNotEmpty(referenceText)) {
      int start = content.length() + 1;
      // The newline puts the reference on its own line. start points just past the newline, so the
      // reference's spans skip it.
      content.append('\n').append(referenceText);
      // Reference size is a percent of the text size: 70 gives 0.7.
      content.setSpan(new RelativeSizeSpan(settings.getReferenceSize() / 100f), start,
          content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      setStyle(content, start, settings.isReferenceBold(), settings.isReferenceItalic());
    }

    int width = Math.max(1, (int) (settings.getWidth() * settings.getImageWidth() / 100));
    // The width is at least 1 pixel. Line spacing adds lineHeight percent of the text size to each
    // line (20 at 96 px adds 19.2), and no font padding is included.
    return StaticLayout.Builder.obtain(content, 0, content.length(), paint, width)
        .setAlignment(switch (settings.getAlignment()) {
          case LEFT -> Layout.Alignment.ALIGN_NORMAL;
          case RIGHT -> Layout.Alignment.ALIGN_OPPOSITE;
          default -> Layout.Alignment.ALIGN_CENTER;
        })
        .setLineSpacing(settings.getLineHeight() * textSize / 100, 1)
        .setIncludePad(false)
        .build();
  }

  private static void setStyle(SpannableStringBuilder content, int start, boolean bold,
      boolean italic) {
    int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
    // Zero-length spans are skipped, so empty main text gets no style span.
    if (style != 0 && start < content.length()) {
      // The exclusive flags keep the span from growing over text appended later, so the main
      // text's style doesn't reach the reference appended after it.
      content.setSpan(new StyleSpan(style), start, content.length(),
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
  }

}
