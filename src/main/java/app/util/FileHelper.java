/*
 * Moves files in and out of the app: getPathFromUri turns content it is handed into a readable
 * path by copying it into the temp folder, while getUriForFile and getRelativeFolder serve files
 * going out. The temp folder is shared state: prepareTempFolder empties it, and later copies land
 * there under their display names, so a copy with the same name overwrites the earlier one. Images
 * are re-encoded as JPEG at the quality given to the constructor.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Files of the app: its temp folder, content it is handed, and where shared files go.
 */
public class FileHelper {

  private final Context context;
  private final File tempFolder;
  private final int jpegQuality;

  public FileHelper(Context context, File tempFolder, int jpegQuality) {
    this.context = context;
    this.tempFolder = tempFolder;
    this.jpegQuality = jpegQuality;
  }

  /**
   * The shared folder that a file of this kind belongs in: Pictures, Movies, Music or Download.
   */
  public String getRelativeFolder(String path) {
    // The type is guessed from the extension only: "photo.jpg" gives image/jpeg and so Pictures,
    // and an unknown extension gives null and so Download.
    String type = URLConnection.guessContentTypeFromName(path);
    if (type == null) {
      return Environment.DIRECTORY_DOWNLOADS;
    }
    if (type.startsWith("image/")) {
      return Environment.DIRECTORY_PICTURES;
    }
    if (type.startsWith("video/")) {
      return Environment.DIRECTORY_MOVIES;
    }
    return type.startsWith("audio/") ? Environment.DIRECTORY_MUSIC : Environment.DIRECTORY_DOWNLOADS;
  }

  public Uri getUriForFile(File file) {
    // The file must lie under a path configured for this provider, or FileProvider throws
    // IllegalArgumentException.
    return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
  }

  /**
   * Makes the temp folder and empties it.
   */
  public void prepareTempFolder() {
    File[] files = tempFolder.listFiles();
    if (files != null) {
      for (File file : files) {
        file.delete();
      }
    }
    // This runs after the deletion, so the folder exists afterwards even when listFiles returned
    // null because it was missing.
    tempFolder.mkdirs();
  }

  /**
   * A readable file path for the content: a file URI's own path; otherwise a copy in the temp
   * folder under the content's name, an image copied as a JPEG. Null when it can't be read.
   */
  public String getPathFromUri(Uri uri) {
    if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
      return uri.getPath();
    }
    ContentResolver resolver = context.getContentResolver();
    // This is the fallback name for when the provider gives no display name.
    String name = uri.getLastPathSegment();
    try (Cursor cursor = resolver.query(uri, new String[] {OpenableColumns.DISPLAY_NAME},
        null, null, null)) {
      if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
        name = cursor.getString(0);
      }
    }
    String type = resolver.getType(uri);
    if (type == null) {
      type = URLConnection.guessContentTypeFromName(name);
    }
    boolean image = type != null && type.startsWith("image/");
    // Only the last extension is swapped: "a.b.png" becomes "a.b.jpg", and a name without a dot
    // just gets ".jpg" added.
    File file = new File(tempFolder, image ? name.replaceAll("\\.[^.]*$", "") + ".jpg" : name);
    // The folder is made here too, since this may run before prepareTempFolder.
    tempFolder.mkdirs();
    try (InputStream in = resolver.openInputStream(uri);
        OutputStream out = new FileOutputStream(file)) {
      if (in == null) {
        return null;
      }
      if (image) {
        // The result is null when the bytes aren't a decodable image, and then the call returns
        // null.
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out)) {
          return null;
        }
      } else {
        // Content that isn't an image is copied byte for byte.
        in.transferTo(out);
      }
      return file.getPath();
    } catch (IOException e) {
      return null;
    }
  }

}
