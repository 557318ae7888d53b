/*
 * Checks the image menu actions of the editor opened by EditorTestBase. Each test clicks a menu
 * item. savedImage then looks up the first MediaStore image row, checks its name, folder and
 * decoded width, and returns its URI so it can be compared with the toast or the share intent. The
 * last test switches two library features off and expects neither a stored row nor a started
 * activity.
 */
package app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class SaveShareImageTest extends EditorTestBase {

  private Uri savedImage() throws Exception {
    try (Cursor cursor = activity.getContentResolver().query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.RELATIVE_PATH}, null, null, null)) {
      // Returns null when nothing has been stored, which the feature-off test relies on. The
      // columns are read by index in the order of the projection above.
      if (cursor == null || !cursor.moveToFirst()) {
        return null;
      }
      // The file name follows the reference extra JHN.3.16, with its dots turned into dashes.
      assertEquals("JHN-3-16.jpg", cursor.getString(1));
      assertTrue(cursor.getString(2).startsWith("Pictures/TextOnImage"));
      Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
          cursor.getString(0));
      try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
        Bitmap jpeg = BitmapFactory.decodeStream(in);
        // Decoding proves the stored bytes are a readable image, 480 pixels wide.
        assertEquals(480, jpeg.getWidth());
      }
      return uri;
    }
  }

  @Test
  public void saveImageWritesTheJpegToTheMediaStore() throws Exception {
    // Item 200 is expected to save and nothing more: the toast names the stored URI and no other
    // activity is started.
    shadowOf(activity).clickMenuItem(200);
    Uri saved = savedImage();
    assertTrue(ShadowToast.getTextOfLatestToast().contains(saved.toString()));
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void shareImageSavesItAndOpensTheChooser() throws Exception {
    shadowOf(activity).clickMenuItem(202);
    Uri saved = savedImage();
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps the real send intent, which carries the stored URI as its stream and the
    // ref-text extra as its text.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    assertEquals("John 3:16", send.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void nothingIsSavedOrSharedWithTheFeatureOff() throws Exception {
    // Both features are switched off on the live config before any click, so both clicks must do
    // nothing.
    activity.getEditor().getLibrary().getConfig().getFeatures().set("204", false);
    activity.getEditor().getLibrary().getConfig().getFeatures().set("205", false);
    shadowOf(activity).clickMenuItem(200);
    shadowOf(activity).clickMenuItem(202);
    assertNull(savedImage());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

}
