/*
 * Checks that the LoadingDialog factories show a dialog at once. The default dialog holds a
 * ProgressBar somewhere in its window and ignores Back. The dialog made with options and a cancel
 * listener closes on Back and calls that listener.
 */
package app.audio.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

  /**
   * Depth-first search that stops at the first ProgressBar found.
   */
  private static boolean holdsProgressBar(View view) {
    if (view instanceof ProgressBar) {
      return true;
    }
    if (view instanceof ViewGroup group) {
      for (int i = 0; i < group.getChildCount(); i++) {
        if (holdsProgressBar(group.getChildAt(i))) {
          return true;
        }
      }
    }
    return false;
  }

  @Test
  public void defaultDialogShowsAProgressBarThatBackDoesNotCancel() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    LoadingDialog dialog = LoadingDialog.createDefault(activity);
    assertTrue(dialog.isShowing());
    assertTrue(holdsProgressBar(dialog.getWindow().getDecorView()));
    dialog.onBackPressed();
    assertTrue(dialog.isShowing());
  }

  @Test
  public void cancelableDialogCallsTheCancelListener() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // A one-element array lets the lambda record the call, because captured locals must stay
    // effectively final.
    boolean[] cancelled = {false};
    LoadingDialog dialog = LoadingDialog.createWithOptions(
        activity, "Title", "Message", true, true, d -> cancelled[0] = true);
    dialog.onBackPressed();
    // The cancel listener is delivered through the main looper, so the looper is idled before
    // checking.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(cancelled[0]);
    assertFalse(dialog.isShowing());
  }

}
