package app.base;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

import app.activity.EditorActivity;
import app.book.Reference;
import app.common.PermissionManager;
import app.content.Config;
import app.content.Library;
import app.core.DownloadItem;
import app.model.LayoutSettings;
import app.model.ProgressStyle;
import app.textimage.R;
import app.util.FileHelper;
import app.util.FontManager;
import app.util.PathUtils;
import app.util.ResourceUtils;
import app.util.TextRenderer;

/**
 * What the app's fragments share: the library and its settings, fonts and text drawing, strings,
 * dialogs and messages, screen sizes, permissions, files and downloads.
 */
public abstract class BaseFragment extends Fragment {

  private Library library;
  private final FontManager fontManager = new FontManager();
  private final TextRenderer textRenderer = new TextRenderer();
  private PermissionManager permissions;
  private AppDialog dialog;

  /**
   * Local paths of downloads that failed and have not been reported to a later check yet.
   */
  protected final Set<String> failedDownloads = new HashSet<>();

  public Library getLibrary() {
    if (library == null) {
      library = Library.load(requireContext());
    }
    return library;
  }

  protected Config getAppConfig() {
    return getLibrary().getConfig();
  }

  protected LayoutSettings getLayoutSettings() {
    return getAppConfig().getLayoutSettings();
  }

  protected FontManager getFontManager() {
    return fontManager;
  }

  protected TextRenderer getTextRenderer() {
    return textRenderer;
  }

  protected Context getAssetContext() {
    return requireContext();
  }

  protected Context getAppContext() {
    return requireContext().getApplicationContext();
  }

  protected EditorActivity getHostActivity() {
    return (EditorActivity) requireActivity();
  }

  protected EditorActivity getMainLayout() {
    return getHostActivity();
  }

  protected int getScreenWidth() {
    return getResources().getDisplayMetrics().widthPixels;
  }

  protected int getScreenHeight() {
    return getResources().getDisplayMetrics().heightPixels;
  }

  protected int dpToPx(int dp) {
    return ResourceUtils.dpToPixels(requireContext(), dp);
  }

  protected void initView() {
    requireActivity().setTitle(R.string.app_name);
  }

  /**
   * The string resource named by the key, or the key itself when there is none.
   */
  protected String translate(String key) {
    int id = getResources().getIdentifier(key, "string", requireContext().getPackageName());
    return id != 0 ? getString(id) : key;
  }

  protected void showProgressDialog(DialogOptions options) {
    if (options.getProgressStyle() == null) {
      options.setProgressStyle(ProgressStyle.INDETERMINATE);
    }
    showDialog(options);
  }

  /**
   * Shows the dialog in place of the one shown before.
   */
  protected void showDialog(DialogOptions options) {
    dismissDialog();
    dialog = new AppDialog(requireActivity(), options);
    dialog.show();
  }

  protected void dismissDialog() {
    if (dialog != null) {
      dialog.dismiss();
      dialog = null;
    }
  }

  protected void showMessage(String message) {
    Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
  }

  protected void showDownloadError(String path) {
    showMessage(getString(R.string.Audio_Download_Failed, path));
  }

  protected PermissionManager getPermissions() {
    if (permissions == null) {
      permissions = new PermissionManager(requireActivity(), getAppConfig().getFeatures());
    }
    return permissions;
  }

  public int getCompressionQuality() {
    return 90;
  }

  public FileHelper getFileHelper() {
    return new FileHelper(requireContext(), new File(getTempFolder()), getCompressionQuality());
  }

  protected String getTempFolder() {
    return new File(requireContext().getCacheDir(), "temp").getPath();
  }

  /**
   * The reference's key with dashes, for example JHN-3-16; "text-on-image" without one.
   */
  protected String getExportFileName(Reference reference) {
    return reference != null && reference.getKey() != null
        ? reference.getKey().replace('.', '-') : "text-on-image";
  }

  /**
   * The file in the library's folder of the app's pictures.
   */
  protected String getExportFilePath(Reference reference, String extension) {
    File folder = new File(requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
        getLibrary().getFolderName());
    return PathUtils.combine(folder.getPath(), getExportFileName(reference) + "." + extension);
  }

  protected Config getShareSettings() {
    return getAppConfig();
  }

  protected void logShare(String kind, Reference reference) {
    Log.i("Share", kind + " " + (reference != null ? reference.getKey() : ""));
  }

  protected boolean isUiReady() {
    return isAdded() && !requireActivity().isFinishing();
  }

  /**
   * Downloads a file over HTTP on a thread of its own and hands over on the main thread. The
   * file is written beside its place and moved there only when whole; a failed download leaves
   * nothing, is reported and is remembered in failedDownloads. A cacheable download keeps a copy
   * under its cache key and is taken from there the next time.
   */
  public abstract class DownloadTask {

    private final DownloadItem downloadItem;
    private String url;

    protected DownloadTask(DownloadItem downloadItem) {
      this.downloadItem = downloadItem;
    }

    public DownloadItem getDownloadItem() {
      return downloadItem;
    }

    /**
     * Milliseconds to wait for the server, to connect and for each read.
     */
    protected long getDelayMillis() {
      return 30000;
    }

    protected long getChunkSize() {
      return 8192;
    }

    protected abstract String getLocalName();

    protected String getRemoteName() {
      return url;
    }

    protected boolean isCacheable() {
      return true;
    }

    protected abstract void applyResult();

    public void execute(String url, String cacheKey) {
      this.url = url;
      File cached = new File(new File(requireContext().getCacheDir(), "downloads"),
          cacheKey.replaceAll("[^A-Za-z0-9._-]", "_"));
      Handler main = new Handler(Looper.getMainLooper());
      new Thread(() -> {
        boolean done = download(cached);
        main.post(() -> {
          if (done) {
            applyResult();
          } else {
            failedDownloads.add(getLocalName());
            if (isUiReady()) {
              showDownloadError(getRemoteName());
            }
          }
        });
      }).start();
    }

    private boolean download(File cached) {
      File target = new File(getLocalName());
      File part = new File(target.getPath() + ".part");
      target.getParentFile().mkdirs();
      try {
        if (isCacheable() && cached.isFile()) {
          Files.copy(cached.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
          return true;
        }
        HttpURLConnection connection =
            (HttpURLConnection) new URL(getRemoteName()).openConnection();
        connection.setConnectTimeout((int) getDelayMillis());
        connection.setReadTimeout((int) getDelayMillis());
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
          throw new IOException("HTTP " + connection.getResponseCode());
        }
        long expected = connection.getContentLengthLong();
        long total = 0;
        try (InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part)) {
          byte[] chunk = new byte[(int) getChunkSize()];
          for (int n; (n = in.read(chunk)) > 0; total += n) {
            out.write(chunk, 0, n);
          }
        }
        if (expected >= 0 && total != expected) {
          throw new IOException("Got " + total + " of " + expected + " bytes");
        }
        Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        if (isCacheable()) {
          cached.getParentFile().mkdirs();
          Files.copy(target.toPath(), cached.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return true;
      } catch (IOException e) {
        Log.w("Download", getRemoteName(), e);
        part.delete();
        return false;
      }
    }

  }

}
