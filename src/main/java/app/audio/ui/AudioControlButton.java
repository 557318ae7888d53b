/*
 * Image button that shows a play or pause icon for the current AudioState. It draws a rotating arc
 * while preparing and, when the outer circle is on, a ring that fills during playback. applyState
 * is the entry point: it stores the state and colour, swaps the tinted icon, and starts or stops a
 * daemon Timer. The timer's ticks are posted to the main looper, where they advance the shared arc
 * fields that onDraw reads. The size, style and outer-circle setters only store values, so
 * applyState or applyColor must follow them for the icon to change.
 */
package app.audio.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.res.ResourcesCompat;

import java.util.Timer;
import java.util.TimerTask;

import audio.AudioState;
import controls.ButtonSize;
import controls.ButtonStyle;
import res.IconRes;
import app.util.ResourceUtils;

public class AudioControlButton extends AppCompatImageButton {

  private AudioState audioState = AudioState.PAUSED;
  private ButtonSize buttonSize = ButtonSize.NORMAL;
  private ButtonStyle buttonStyle = ButtonStyle.ARROW;
  private final Paint paint = new Paint();
  private final RectF bounds = new RectF();
  /**
   * animSweep, arcStart and expanding drive the preparing spinner, and progressSweep and forward
   * drive the playing ring; the tick writes them and onDraw reads them.
   */
  private int animSweep;
  private int arcStart;
  private int imageColor = Color.GRAY;
  private int progressSweep;
  private boolean expanding;
  private boolean forward = true;
  private boolean outerCircle = false;
  /**
   * Non-null only while a timer runs; callers start one only when this is null, so at most one
   * timer is referenced.
   */
  private Timer animTimer;

  public AudioControlButton(Context context) {
    super(context);
    setScaleType(ImageView.ScaleType.FIT_CENTER);
    resetAnimation();
  }

  private int getStrokeWidthForAnimation() {
    return toPixels(isLarge() ? 5 : 4);
  }

  private int toPixels(int v) {
    return ResourceUtils.dpToPixels(getContext(), v);
  }

  private boolean shouldAnimate() {
    // Preparing always animates, playing animates only with the outer ring, and paused never does.
    return getAudioState() == AudioState.PREPARING
        || getAudioState() == AudioState.PLAYING && isOuterCircle();
  }

  private boolean isLarge() {
    return getButtonSize() == ButtonSize.LARGE;
  }

  private void resetAnimation() {
    // Angle 270 is the top of the canvas, so the spinner restarts at twelve o'clock with a
    // 5-degree sweep and the ring empty.
    arcStart = 270;
    animSweep = 5;
    expanding = true;
    progressSweep = 0;
  }

  /**
   * Runs at the end of every applyState, so the theme's selectable-item background is re-applied
   * on each state or colour change.
   */
  private void applyRippleBackground() {
    final var context = getContext();
    if (context == null) return;
    int[] attributes = new int[] { android.R.attr.selectableItemBackground };
    TypedArray ta = context.obtainStyledAttributes(attributes);
    int selectableItemBackground = ta.getResourceId(0, 0);
    this.setBackgroundResource(selectableItemBackground);
    ta.recycle();
  }

  public AudioState getAudioState() {
    return audioState;
  }

  public ButtonSize getButtonSize() {
    return buttonSize;
  }

  public int getButtonSizeInPixels() {
    // 72 dp for LARGE, 48 dp otherwise.
    return toPixels(isLarge() ? 72 : 48);
  }

  public int getImageColor() {
    return imageColor;
  }

  public int getImageResId() {
    return switch (getAudioState()) {
      case PLAYING -> getPauseImageResId();
      case PAUSED -> getPlayImageResId();
      // 0 for PREPARING or any other state tells applyState to clear the drawable.
      default -> 0;
    };
  }

  // @formatter:off
  public int getPauseImageResId() {
    // Ordinals 1 and 2 pick the second and third icon sets, and any other ordinal falls to the
    // base set, each in a large or normal variant.
    return switch (buttonStyle.ordinal()) {
      case 1 -> isLarge() ? IconRes.pauseSecondStyleLarge : IconRes.pauseSecondStyle;
      case 2 -> isLarge() ? IconRes.pauseThirdStyleLarge : IconRes.pauseThirdStyle;
      default -> isLarge() ? IconRes.pauseLarge : IconRes.pause;
    };
  }

  public int getPlayImageResId() {
    return switch (buttonStyle.ordinal()) {
      case 1 -> isLarge() ? IconRes.playSecondStyleLarge : IconRes.playSecondStyle;
      case 2 -> isLarge() ? IconRes.playThirdStyleLarge : IconRes.playThirdStyle;
      default -> isLarge() ? IconRes.playLarge : IconRes.play;
    };
  }
  // @formatter:on

  @Override
  public boolean isClickable() {
    // Only the two states that show an icon report the button as clickable.
    return audioState == AudioState.PLAYING || audioState == AudioState.PAUSED;
  }

  public boolean isOuterCircle() {
    return outerCircle;
  }

  @Override
  protected void onDraw(Canvas canvas) {

    if (isOuterCircle()) {
      // A stroke is centred on its path, so a 3 dp inset with a 6 dp stroke puts the ring's outer
      // edge exactly at the view edge.
      var inset = 3;
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(toPixels(6));
      bounds.left = toPixels(inset);
      bounds.top = toPixels(inset);
      bounds.right = getWidth() - toPixels(inset);
      bounds.bottom = getHeight() - toPixels(inset);
      if (audioState == AudioState.PLAYING) {
        paint.setColor(forward ? Color.GRAY : Color.LTGRAY);
        // With progressSweep at 90, the first quarter from the top draws in one grey and the other
        // 270 degrees in the other; flipping forward after each lap swaps the greys.
        canvas.drawArc(bounds, 270, progressSweep, false, paint);
        paint.setColor(!forward ? Color.GRAY : Color.LTGRAY);
        canvas.drawArc(bounds, 270 + progressSweep, 360 - progressSweep, false, paint);
      } else {
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 0, 360, false, paint);
      }
    }

    if (audioState == AudioState.PREPARING) {
      var inset = 12;
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(getStrokeWidthForAnimation());
      paint.setColor(getImageColor());
      int y = isOuterCircle() ? toPixels(3) : toPixels(inset);
      int x = isOuterCircle() ? toPixels(3) : toPixels(inset);
      // Centres a square: a 120 x 80 px view with a 30 px inset gets x = 50, so the bounds span 50
      // to 70 by 30 to 50.
      if (getWidth() < getHeight()) {
        y += (getHeight() - getWidth()) / 2;
      }
      if (getWidth() > getHeight()) {
        x += (getWidth() - getHeight()) / 2;
      }
      bounds.left = x;
      bounds.top = y;
      bounds.right = getWidth() - x;
      bounds.bottom = getHeight() - y;
      canvas.drawArc(bounds, arcStart, animSweep, false, paint);
    }
    else {
      // The icon is drawn only outside preparing, so only the arc shows then.
      super.onDraw(canvas);
    }
  }

  public void setAudioState(AudioState audioState) {
    this.audioState = audioState;
  }

  public void setAudioStateKeepColor(AudioState audioState) {
    applyState(audioState, getImageColor());
  }

  public void setButtonSize(ButtonSize buttonSize) {
    this.buttonSize = buttonSize;
  }

  public void setButtonStyle(ButtonStyle buttonStyle) {
    this.buttonStyle = buttonStyle;
  }

  public void setImageColor(int imageColor) {
    this.imageColor = imageColor;
  }

  public void setOuterCircle(boolean outerCircle) {
    this.outerCircle = outerCircle;
  }

  public void applyState(AudioState audioState, int imageColor) {
    var origState = this.audioState;
    setAudioState(audioState);
    setImageColor(imageColor);
    int resId = getImageResId();
    if (resId > 0) {
      // Runs for both icon states, so a playing button with the outer ring loses its timer here
      // and gets a new one below.
      stopAnimation();
      setImageDrawable(
          ResourceUtils.tint(
              ResourcesCompat.getDrawable(getResources(), resId, null), imageColor));
    }
    else {
      setImageDrawable(null);
    }
    if (shouldAnimate()) {
      // Coming from PREPARING keeps the spinner where it is; any other previous state, including
      // PLAYING again, restarts it and empties the ring.
      if (origState != AudioState.PREPARING) {
        resetAnimation();
      }
      if (animTimer == null) {
        startAnimation();
      }
    }
    applyRippleBackground();
  }

  public void applyColor(int imageColor) {
    applyState(getAudioState(), imageColor);
  }

  public void startAnimation() {
    if (shouldAnimate()) {
      // Timer(true) runs its thread as a daemon.
      animTimer = new Timer(true);
      final Runnable tick = new Runnable() {
        @Override
        public void run() {
          if (audioState == AudioState.PREPARING) {
            // Grow and shrink the sweep while moving the start angle forward.
            if (expanding) {
              // From a sweep of 5, sixty ticks reach 305, which switches to shrinking; shrinking
              // stops once the sweep drops to 5.
              animSweep += 5;
              if (animSweep > 300) {
                expanding = false;
              }
            }
            else {
              animSweep -= 5;
              if (animSweep < 10) {
                expanding = true;
              }
            }
            arcStart += 5;
            // The start angle moves 5 degrees per tick while growing and 10 while shrinking; 365
            // wraps to 5.
            if (!expanding) arcStart += 5;
            if (arcStart > 360) {
              arcStart -= 360;
            }
          }
          if (isOuterCircle() && audioState == AudioState.PLAYING) {
            // At 5 degrees per tick, the reset happens when the sweep reaches 365, so a lap takes
            // 73 ticks, about 3.65 seconds at 50 ms.
            progressSweep += 5;
            if (progressSweep > 360) {
              progressSweep = 0;
              forward = !forward;
            }
          }
          invalidate();
        }
      };
      // The timer runs on a background thread, so each tick is posted to the main looper, where
      // applyState and onDraw read and write the same fields.
      final Handler handler = new Handler(Looper.getMainLooper());
      animTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          handler.post(tick);
        }
      }, 50, 50);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Resumes the animation that onDetachedFromWindow stopped.
    if (animTimer == null) {
      startAnimation();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    // The timer would otherwise keep ticking, and holding the view, after the screen closes.
    stopAnimation();
    super.onDetachedFromWindow();
  }

  public void stopAnimation() {
    if (animTimer != null) {
      // cancel ends the timer thread, and clearing the field lets onAttachedToWindow or applyState
      // start a new one.
      animTimer.cancel();
      animTimer.purge();
      animTimer = null;
    }
  }

}
