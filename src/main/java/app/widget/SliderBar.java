/*
 * progress is the only state. onDraw reads it with the paint colours, and every setter invalidates
 * the view so it redraws. Touches map the x position onto 0 to 100 through setProgress, which
 * clamps, and then report the clamped value.
 */
package app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar with progress from 0 to 100. A touch or drag sets the progress and tells the
 * listener; setProgress does not.
 */
public class SliderBar extends View {

  public interface OnValueChangeListener {
    void onValueChanged(SliderBar slider, int progress);
  }

  private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int progress;
  private OnValueChangeListener listener;

  public SliderBar(Context context) {
    super(context);
    barPaint.setStrokeCap(Paint.Cap.ROUND);
    progressPaint.setStrokeCap(Paint.Cap.ROUND);
  }

  public void setBarColor(int color) {
    barPaint.setColor(color);
    invalidate();
  }

  public void setProgressColor(int color) {
    progressPaint.setColor(color);
    invalidate();
  }

  public void setProgress(int progress) {
    this.progress = Math.max(0, Math.min(100, progress));
    invalidate();
  }

  public void setOnSeekBarChangeListener(OnValueChangeListener listener) {
    this.listener = listener;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // A quarter of the view height sets both the line thickness and the knob radius: at 40 px the
    // bar is 10 thick and the knob is 20 across.
    float thickness = getHeight() / 4f;
    float radius = getHeight() / 4f;
    // The ends are inset by the radius so the knob stays inside the padding at 0 and 100.
    float left = getPaddingLeft() + radius;
    float right = getWidth() - getPaddingRight() - radius;
    float y = getHeight() / 2f;
    // Left 10, right 210 and progress 25 give x = 60.
    float x = left + (right - left) * progress / 100;
    barPaint.setStrokeWidth(thickness);
    progressPaint.setStrokeWidth(thickness);
    canvas.drawLine(left, y, right, y, barPaint);
    canvas.drawLine(left, y, x, y, progressPaint);
    canvas.drawCircle(x, y, radius, progressPaint);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int action = event.getActionMasked();
    if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
      // UP is consumed; other actions such as CANCEL are left unhandled.
      return action == MotionEvent.ACTION_UP;
    }
    // This keeps a scrolling parent from taking over a horizontal drag.
    getParent().requestDisallowInterceptTouchEvent(true);
    float width = getWidth() - getPaddingLeft() - getPaddingRight();
    // Progress is the touch's fraction of the padded width: x 50 on a 200-pixel bar without
    // padding gives 25. Touches past either end clamp to 0 or 100.
    setProgress(Math.round((event.getX() - getPaddingLeft()) * 100 / width));
    if (listener != null) {
      // The listener is called on every down and move, even when the progress hasn't changed.
      listener.onValueChanged(this, progress);
    }
    return true;
  }

}
