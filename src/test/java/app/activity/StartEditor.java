/*
 * Runs EditorActivity with extras taken from system properties under Robolectric and writes a PNG
 * of its whole window, for looking at the screen rather than asserting anything. An unset property
 * gives a null extra, and the output path defaults to editor.png.
 */
package app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here (not one of the tests):
 * mvn -B test -Dtest=StartEditor -Dreference=JHN.3.16 -Dtext="..." -DrefText="John 3:16"
 * -Dpng=editor.png opens EditorActivity with those extras and writes what the window shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartEditor {

  @Test
  public void start() throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
        .putExtra("reference", System.getProperty("reference"))
        .putExtra("text", System.getProperty("text"))
        .putExtra("ref-text", System.getProperty("refText"));
    EditorActivity activity =
        Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
    // Idling first runs the posted layout and drawing work, so the capture shows the finished
    // screen.
    shadowOf(Looper.getMainLooper()).idle();
    View window = activity.getWindow().getDecorView();
    // The decor view must be laid out with a nonzero size, because createBitmap rejects zero
    // dimensions.
    Bitmap bitmap =
        Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(System.getProperty("png", "editor.png"))) {
      // PNG is lossless, so the quality value of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

}
