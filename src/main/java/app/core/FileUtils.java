/*
 * Static path helpers built on java.io.File; the private constructor keeps the class from having
 * instances.
 */
package app.core;

import java.io.File;

public final class FileUtils {

  private FileUtils() {
  }

  /**
   * Creates the folder and any missing parents; true when it exists afterwards.
   */
  public static boolean makeDirectories(String path) {
    File folder = new File(path);
    // mkdirs returns false for a folder that already exists, so isDirectory is checked first; a
    // path that names a regular file gives false.
    return folder.isDirectory() || folder.mkdirs();
  }

  /**
   * The folder part of a path, or "" when it has none.
   */
  public static String getParentPath(String path) {
    // For "song.mp3", getParent is null, so "" comes back.
    String parent = new File(path).getParent();
    return parent != null ? parent : "";
  }

}
