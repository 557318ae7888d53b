/*
 * Opens EditorActivity through Robolectric before each test with the same three extras, then gives
 * subclasses helpers to drive it. idle and waitFor run work posted to the main looper. preview and
 * redraws snapshot the preview image and compare it. page and views walk the view tree, and touch
 * and tap send synthetic touches. Every helper reads the shared activity field, so it needs
 * startEditor to have run first.
 */
package app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.textimage.R;

/**
 * Starts EditorActivity as the app does, for JHN.3.16 with its text and reference, and reaches
 * its views as a user would.
 */
public abstract class EditorTestBase {

  /**
   * Replaced by a fresh activity before every test, so no state carries over from one test to the
   * next.
   */
  protected EditorActivity activity;

  @Before
  public void startEditor() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
        .putExtra("reference", "JHN.3.16")
        .putExtra("text", "For God so loved the world that he gave his one and only Son")
        .putExtra("ref-text", "John 3:16");
    // setup() takes the activity through create, start, resume and visible; idle then runs the
    // work it posted, so its views are ready before the test begins.
    activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
    idle();
  }

  protected static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Idles the main looper until the condition holds, for work done on other threads.
   */
  protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
    // Polls up to 100 times with 50 ms sleeps, about five seconds in all. Each pass runs the main
    // looper so callbacks posted by the background work get delivered. The final check reports
    // whether the condition ever held.
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
      idle();
    }
    return condition.getAsBoolean();
  }

  protected ImageView previewImage() {
    return activity.findViewById(R.id.preview_image);
  }

  protected Bitmap preview() {
    Bitmap shown = ((BitmapDrawable) previewImage().getDrawable()).getBitmap();
    // Copying means a later redraw into the shown bitmap can't change this snapshot. The drawable
    // must be a BitmapDrawable or the cast fails.
    return shown.copy(Bitmap.Config.ARGB_8888, false);
  }

  /**
   * True when the action redraws the preview differently.
   */
  protected boolean redraws(Runnable action) {
    Bitmap before = preview();
    action.run();
    // Idling lets a redraw posted by the action finish before the second snapshot is taken.
    idle();
    return !before.sameAs(preview());
  }

  protected ViewGroup page(int index) {
    // getChildAt gives null for an index past the pager's children, and the cast passes that null
    // through.
    return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.image_pager)).getChildAt(index);
  }

  protected <T extends View> List<T> views(View root, Class<T> type) {
    List<T> found = new ArrayList<>();
    // Pre-order walk: the root comes before its descendants, and each subtree is visited in child
    // order.
    if (type.isInstance(root)) {
      found.add(type.cast(root));
    }
    if (root instanceof ViewGroup group) {
      for (int i = 0; i < group.getChildCount(); i++) {
        found.addAll(views(group.getChildAt(i), type));
      }
    }
    return found;
  }

  protected static void touch(View view, int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
    view.dispatchTouchEvent(event);
    // Recycling after dispatch returns the event to the platform pool, so the view must not keep a
    // reference to it.
    event.recycle();
  }

  protected static void tap(View view, float fractionX, float fractionY) {
    // Fractions are of the laid-out size: for example, 0.5 and 0.25 on a 200 by 80 view give (100,
    // 20). A view that hasn't been measured gets (0, 0).
    touch(view, MotionEvent.ACTION_DOWN, view.getWidth() * fractionX, view.getHeight() * fractionY);
    touch(view, MotionEvent.ACTION_UP, view.getWidth() * fractionX, view.getHeight() * fractionY);
  }

}
