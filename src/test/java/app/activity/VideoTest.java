/*
 * Drives the video menu items of the editor against audio that is either written into the app's
 * files beforehand or fetched from a local HTTP server started per test. serveAudio starts that
 * server and registers it as the library's main audio source, so it has to run after the base
 * class has opened the activity; stopServer shuts it down after each test. The tests then check
 * the dialogs, the toasts and two files: the downloaded copy under files/audio, and the output
 * under cache/temp, which here is expected to hold exactly the audio bytes.
 */
package app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.model.AudioSource;

/**
 * The audio server of the data file is played by a server in the test, on a free port that the
 * library's "main" audio source is pointed at.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest extends EditorTestBase {

  /**
   * Any fixed bytes will do, since the tests compare files against them byte for byte.
   */
  private static final byte[] AUDIO = "not really an mp3, but the bytes of one".getBytes(
      StandardCharsets.UTF_8);

  private HttpServer server;

  @After
  public void stopServer() {
    if (server != null) {
      server.stop(0);
    }
  }

  private void serveAudio(int declaredLength) throws IOException {
    // Port 0 lets the system pick a free port; the real port is read back when building the source
    // URL below.
    server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    server.createContext("/audio/JHN-03.mp3", exchange -> {
      exchange.sendResponseHeaders(200, declaredLength);
      OutputStream out = exchange.getResponseBody();
      out.write(AUDIO);
      out.flush();
      // When the declared length is larger than what was written, for example four times the
      // payload, the handler fails mid-body and the client sees a cut-off download.
      if (declaredLength != AUDIO.length) {
        throw new IOException("Cut off: the server closes the connection");
      }
      out.close();
    });
    server.start();
    // The server answers at audio/JHN-03.mp3 under this base URL, which is the file these tests
    // expect the app to request.
    activity.getEditor().getLibrary().getConfig().getAudioSettings().addSource(new AudioSource(
        "main", "http://localhost:" + server.getAddress().getPort() + "/audio/"));
  }

  private File audioFile() {
    return new File(activity.getFilesDir(), "audio/JHN-03.mp3");
  }

  private File output() {
    return new File(activity.getCacheDir(), "temp/output.m4a");
  }

  private AlertDialog dialog() {
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  private String dialogTitle() {
    return shadowOf(dialog()).getTitle().toString();
  }

  private void setAutoDownload(String value) {
    activity.getEditor().getLibrary().getConfig().setPropertyValue("audio", "auto-download", value);
  }

  @Test
  public void saveAndShareVideoFromAudioOnTheDevice() throws IOException {
    audioFile().getParentFile().mkdirs();
    // With the file already present no download is needed, so the dialog and the output follow
    // straight after the click.
    Files.write(audioFile().toPath(), AUDIO);
    shadowOf(activity).clickMenuItem(201);
    assertTrue(dialog().isShowing());
    assertEquals("Save video", dialogTitle());
    assertArrayEquals(AUDIO, Files.readAllBytes(output().toPath()));

    // Deleting the output proves that the share item writes it again rather than reusing the first
    // result.
    output().delete();
    shadowOf(activity).clickMenuItem(203);
    assertEquals("Share video", dialogTitle());
    assertArrayEquals(AUDIO, Files.readAllBytes(output().toPath()));
  }

  @Test
  public void missingAudioDownloadsAutomatically() throws Exception {
    serveAudio(AUDIO.length);
    shadowOf(activity).clickMenuItem(201);
    // The download runs off the main thread, so waitFor polls for the output instead of checking
    // at once.
    assertTrue(waitFor(() -> output().isFile()));
    assertArrayEquals(AUDIO, Files.readAllBytes(audioFile().toPath()));
    assertArrayEquals(AUDIO, Files.readAllBytes(output().toPath()));
    assertTrue(dialog().isShowing());
  }

  @Test
  public void withoutAutoDownloadNoClosesAndYesDownloads() throws Exception {
    serveAudio(AUDIO.length);
    setAutoDownload("false");
    shadowOf(activity).clickMenuItem(201);
    assertEquals("Download audio", dialogTitle());
    // No must close the question without downloading anything. The second click asks again, and
    // Yes starts the download.
    dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    idle();
    assertFalse(dialog().isShowing());

    shadowOf(activity).clickMenuItem(201);
    dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    assertTrue(waitFor(() -> output().isFile()));
    assertArrayEquals(AUDIO, Files.readAllBytes(output().toPath()));
  }

  @Test
  public void withoutANetworkOnlyTheMessageShows() {
    // Clearing the active network makes the app see no connection, so only the toast shows and
    // nothing is written.
    shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(null);
    shadowOf(activity).clickMenuItem(201);
    assertEquals("Connect to the internet to download the audio.",
        ShadowToast.getTextOfLatestToast());
    assertFalse(audioFile().exists());
  }

  @Test
  public void cancelOnTheProgressDialogLeavesTheEditor() throws IOException {
    audioFile().getParentFile().mkdirs();
    Files.write(audioFile().toPath(), AUDIO);
    shadowOf(activity).clickMenuItem(201);
    // The neutral button of the progress dialog is expected to finish the whole activity, not just
    // dismiss the dialog.
    dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    idle();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void failedDownloadLeavesNoAudioFile() throws Exception {
    serveAudio(AUDIO.length * 4);
    shadowOf(activity).clickMenuItem(201);
    // The failure is reported by a toast once the broken download ends, so the test waits for it.
    assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The audio could not be downloaded"));
    assertFalse(audioFile().exists());
    // The audio folder is empty, which shows that no partial or temporary file was left behind.
    assertEquals(0, audioFile().getParentFile().list().length);

    shadowOf(activity).clickMenuItem(201);
    // The retry has shown a second toast by the time the click returns, and it writes no output.
    assertEquals(2, ShadowToast.shownToastCount());
    assertFalse(output().exists());
  }

}
