/*
 * Robolectric tests that drive the editor activity through its own views. Controls are found by
 * type in the image pager and picked by index, so adding or reordering controls shifts the indices
 * these tests use. Most checks run an action through the base class's redraws and assert that it
 * returns true, while the background checks read preview pixels directly. Helpers such as page,
 * preview, tap, touch, idle and waitFor come from EditorTestBase.
 */
package app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import app.textimage.R;
import app.widget.SliderBar;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest extends EditorTestBase {

  /**
   * Returns every SliderBar in the pager, in view order; slides and the blur test index into this
   * list.
   */
  private List<SliderBar> sliders() {
    return views(activity.findViewById(R.id.image_pager), SliderBar.class);
  }

  private List<ImageButton> buttons() {
    return views(activity.findViewById(R.id.image_pager), ImageButton.class);
  }

  private boolean slides(int slider, float fraction) {
    SliderBar bar = sliders().get(slider);
    // Taps at a fraction of the bar's width, at mid-height. SliderBar maps that x to progress, so
    // 0.2 gives about 20.
    return redraws(() -> tap(bar, fraction, 0.5f));
  }

  private boolean clicks(int button) {
    return redraws(() -> buttons().get(button).performClick());
  }

  private RecyclerView list(int page) {
    return views(page(page), RecyclerView.class).get(0);
  }

  private int cornerColor() {
    // Reads a pixel two in from the corner, where the background shows rather than the text.
    return preview().getPixel(2, 2);
  }

  @Test
  public void opensWithThePreviewAndTheTabs() {
    Bitmap shown = preview();
    assertEquals(480, shown.getWidth());
    int light = 0;
    // Samples every second pixel of the 480 by 480 preview, 240 × 240 = 57,600 samples, of which
    // more than 1000 must have blue above 200.
    for (int y = 0; y < 480; y += 2) {
      for (int x = 0; x < 480; x += 2) {
        light += Color.blue(shown.getPixel(x, y)) > 200 ? 1 : 0;
      }
    }
    assertTrue(light > 1000);
    assertEquals(9, ((TabLayout) activity.findViewById(R.id.image_tabs)).getTabCount());
    // The first page's grid has four cells: the own-photo cell at index 0, which the photo test
    // clicks, and three bundled backgrounds.
    assertEquals(4, list(0).getChildCount());
  }

  @Test
  public void bundledBackgroundChosenFromTheGrid() {
    // Expected corner colours of the bundled backgrounds, in grid order starting from cell 1.
    int[] colors = {0xFF1E2A5A, 0xFF1F4D2B, 0xFF5A1E2E};
    for (int i = 0; i < 3; i++) {
      list(0).getChildAt(i + 1).performClick();
      idle();
      assertEquals(colors[i], cornerColor());
    }
  }

  /**
   * Makes a 60 by 60 PNG of one colour, which is served as the picked content.
   */
  private static byte[] png(int color) {
    Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    return out.toByteArray();
  }

  @Test
  public void ownPhotoChosenThroughThePickerOrTheLegacyIntent() {
    Uri picked = Uri.parse("content://app.test.photos/photo.png");
    shadowOf(activity.getContentResolver())
        .registerInputStream(picked, new ByteArrayInputStream(png(0xFF808000)));
    list(0).getChildAt(0).performClick();
    // Takes the picker intent that the cell started and answers it with the registered URI.
    Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
    idle();
    // 0xFF808000 has red 128 and blue 0, hence red above 100 and blue below 30.
    assertTrue(Color.red(cornerColor()) > 100 && Color.blue(cornerColor()) < 30);

    Uri legacy = Uri.parse("content://app.test.photos/own.png");
    shadowOf(activity.getContentResolver())
        .registerInputStream(legacy, new ByteArrayInputStream(png(0xFF008080)));
    // Request code 2000 is delivered directly, with no started intent, to take the legacy path.
    shadowOf(activity).callOnActivityResult(2000, Activity.RESULT_OK, new Intent().setData(legacy));
    idle();
    // 0xFF008080 has red 0 and blue 128, so the check is reversed.
    assertTrue(Color.red(cornerColor()) < 30 && Color.blue(cornerColor()) > 100);
  }

  @Test
  public void fontChosenFromTheList() {
    RecyclerView fonts = list(1);
    assertEquals(2, fonts.getChildCount());
    assertTrue(redraws(() -> fonts.getChildAt(0).performClick()));
    assertTrue(redraws(() -> fonts.getChildAt(1).performClick()));
  }

  @Test
  public void boldItalicFontSizeAndLetterSpacing() {
    assertTrue(clicks(0));
    assertTrue(clicks(1));
    assertTrue(slides(0, 0.2f));
    assertTrue(slides(1, 0.9f));
  }

  @Test
  public void alignmentLineHeightAndTextWidth() {
    assertTrue(clicks(2));
    assertTrue(clicks(4));
    assertTrue(clicks(3));
    assertTrue(slides(2, 0.9f));
    assertTrue(slides(3, 0.3f));
  }

  @Test
  public void textColourFromTheHueBarAndTheSquareAndOpacity() {
    // On page 4, the colour square and the hue bar are the first children of the page's first and
    // second children.
    View square = ((android.view.ViewGroup) page(4).getChildAt(0)).getChildAt(0);
    View hueBar = ((android.view.ViewGroup) page(4).getChildAt(1)).getChildAt(0);
    assertTrue(redraws(() -> tap(square, 0.8f, 0.2f)));
    assertTrue(redraws(() -> tap(hueBar, 0.5f, 0.5f)));
    assertTrue(slides(4, 0.1f));
  }

  @Test
  public void effectsAndEffectSize() {
    assertTrue(clicks(5));
    assertTrue(clicks(6));
    assertTrue(clicks(7));
    assertTrue(slides(5, 1f));
  }

  @Test
  public void brightnessContrastSaturationAndBlur() throws InterruptedException {
    assertTrue(slides(6, 0.6f));
    assertTrue(slides(7, 0.4f));
    assertTrue(slides(8, 0f));
    Bitmap before = preview();
    // Slider 9 tapped at its right end, the blur control by the test's name.
    tap(sliders().get(9), 1f, 0.5f);
    idle();
    // The blurred background comes back on a Glide thread and is drawn on the main thread.
    for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
      Thread.sleep(50);
    }
    // The preview must still be unchanged before that queued work runs, and must change once it
    // does.
    assertTrue(before.sameAs(preview()));
    assertTrue(waitFor(() -> !before.sameAs(preview())));
  }

  @Test
  public void referenceBoldItalicAndSize() {
    assertTrue(clicks(8));
    assertTrue(clicks(9));
    assertTrue(slides(10, 1f));
  }

  private void pinch(View view, float from, float to) {
    long down = SystemClock.uptimeMillis();
    float y = view.getHeight() / 2f;
    float x = view.getWidth() / 2f;
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
    for (int i = 0; i < 2; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
    }
    touch(view, MotionEvent.ACTION_DOWN, x - from, y);
    for (int step = 0; step <= 4; step++) {
      // The finger spread grows linearly: from 100 to 150 it gives 100, 112.5, 125, 137.5 and 150
      // pixels on either side of the centre.
      float spread = from + (to - from) * step / 4;
      MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
      for (int i = 0; i < 2; i++) {
        coords[i] = new MotionEvent.PointerCoords();
        coords[i].x = i == 0 ? x - spread : x + spread;
        coords[i].y = y;
      }
      // Step 0 adds the second finger as ACTION_POINTER_DOWN with pointer index 1 shifted into the
      // bits from 8. Later steps are moves, and no up events follow.
      int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << 8 : MotionEvent.ACTION_MOVE;
      // Event times advance 20 ms per step from the first down.
      view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20L * (step + 1), action, 2,
          properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
  }

  @Test
  public void dragPinchAndDoubleTapToEditTheText() {
    View image = previewImage();
    assertTrue(redraws(() -> {
      touch(image, MotionEvent.ACTION_DOWN, 100, 100);
      touch(image, MotionEvent.ACTION_MOVE, 120, 140);
      touch(image, MotionEvent.ACTION_MOVE, 130, 160);
      touch(image, MotionEvent.ACTION_UP, 130, 160);
    }));
    assertTrue(redraws(() -> pinch(image, 100, 150)));

    long now = SystemClock.uptimeMillis();
    // Two taps 100 ms apart at the same spot fall within the platform's double-tap timeout and
    // open the edit dialog.
    for (long t : new long[] {now, now + 100}) {
      image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
      image.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 50, 0));
    }
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertNotNull(dialog);
    EditText text = views(dialog.getWindow().getDecorView(), EditText.class).get(0);
    // The dialog opens with the current text.
    assertEquals("For God so loved the world that he gave his one and only Son",
        text.getText().toString());
    text.setText("Love");
    // Confirming the new text must redraw the preview.
    assertTrue(redraws(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
  }

}
