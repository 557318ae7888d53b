/*
 * Checks AudioControlButton's icon, clickability and animations in each audio state. createButton
 * gives a button measured and laid out at 120 by 120 under the app theme, and draw renders it into
 * a bitmap of that size. drawAfterTicks lets time pass and runs main-looper work before drawing
 * again, so two drawings differ only while an animation is running. Tests that start an animation
 * stop it at the end so it doesn't keep posting work.
 */
package app.audio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.textimage.R;
import audio.AudioState;
import controls.ButtonSize;
import controls.ButtonStyle;
import res.IconRes;

@RunWith(RobolectricTestRunner.class)
public class AudioControlButtonTest {

  private AudioControlButton createButton() {
    AudioControlButton button = new AudioControlButton(
        new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
    // Exact 120-pixel specs fix the size; without measure and layout the button would draw into
    // zero bounds.
    button.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
    button.layout(0, 0, 120, 120);
    return button;
  }

  private Bitmap draw(AudioControlButton button) {
    Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
    button.draw(new Canvas(bitmap));
    return bitmap;
  }

  private Bitmap drawAfterTicks(AudioControlButton button) throws InterruptedException {
    // Sleeping lets real time pass before the animation's pending main-looper work is run.
    Thread.sleep(400);
    shadowOf(Looper.getMainLooper()).idle();
    return draw(button);
  }

  @Test
  public void showsPauseWhilePlayingAndPlayWhilePausedForEachStyleAndSize() {
    // Rows follow ButtonStyle order and columns are pause, play, pause large and play large. The
    // enum must therefore keep exactly these three styles in this order, or the lookup goes out of
    // bounds or checks the wrong row.
    int[][] expected = {
        {IconRes.pause, IconRes.play, IconRes.pauseLarge, IconRes.playLarge},
        {IconRes.pauseSecondStyle, IconRes.playSecondStyle,
            IconRes.pauseSecondStyleLarge, IconRes.playSecondStyleLarge},
        {IconRes.pauseThirdStyle, IconRes.playThirdStyle,
            IconRes.pauseThirdStyleLarge, IconRes.playThirdStyleLarge}};
    AudioControlButton button = createButton();
    for (ButtonStyle style : ButtonStyle.values()) {
      button.setButtonStyle(style);
      for (ButtonSize size : ButtonSize.values()) {
        button.setButtonSize(size);
        // Sizes other than LARGE share columns 0 and 1, and LARGE uses 2 and 3. For example, the
        // third style at LARGE while paused reads expected[2][3], which is playThirdStyleLarge.
        int column = size == ButtonSize.LARGE ? 2 : 0;
        button.applyState(AudioState.PLAYING, Color.BLUE);
        assertEquals(expected[style.ordinal()][column], button.getImageResId());
        assertNotNull(button.getDrawable());
        button.applyState(AudioState.PAUSED, Color.BLUE);
        assertEquals(expected[style.ordinal()][column + 1], button.getImageResId());
      }
    }
  }

  @Test
  public void preparingClearsTheIconAndSpinsTheArc() throws InterruptedException {
    AudioControlButton button = createButton();
    button.applyState(AudioState.PREPARING, Color.RED);
    // Preparing removes the icon, leaving only the arc, whose drawing must change over time.
    assertNull(button.getDrawable());
    Bitmap first = draw(button);
    Bitmap later = drawAfterTicks(button);
    button.stopAnimation();
    assertFalse(first.sameAs(later));
  }

  @Test
  public void playingWithOuterCircleRunsTheRing() throws InterruptedException {
    AudioControlButton button = createButton();
    // The ring animates while playing only when the outer circle is turned on.
    button.setOuterCircle(true);
    button.applyState(AudioState.PLAYING, Color.RED);
    Bitmap first = draw(button);
    Bitmap later = drawAfterTicks(button);
    button.stopAnimation();
    assertFalse(first.sameAs(later));
  }

  @Test
  public void closingTheScreenStopsTheSpinnerAndReopeningResumesIt() throws InterruptedException {
    ViewGroup content = Robolectric.buildActivity(Activity.class).setup().get()
        .findViewById(android.R.id.content);
    AudioControlButton button = createButton();
    content.addView(button, new ViewGroup.LayoutParams(120, 120));
    button.applyState(AudioState.PREPARING, Color.RED);
    // Removing the button from the window must stop the spinner, so two later drawings match.
    // Adding it back must restart the spinner.
    content.removeView(button);
    Bitmap detached = drawAfterTicks(button);
    assertTrue(detached.sameAs(drawAfterTicks(button)));
    content.addView(button, new ViewGroup.LayoutParams(120, 120));
    assertFalse(detached.sameAs(drawAfterTicks(button)));
    button.stopAnimation();
  }

  @Test
  public void clickableOnlyWhilePlayingOrPaused() {
    AudioControlButton button = createButton();
    button.applyState(AudioState.PLAYING, Color.RED);
    assertTrue(button.isClickable());
    button.applyState(AudioState.PAUSED, Color.RED);
    assertTrue(button.isClickable());
    button.applyState(AudioState.PREPARING, Color.RED);
    assertFalse(button.isClickable());
    button.stopAnimation();
  }

}
