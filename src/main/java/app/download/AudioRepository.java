/*
 * Answers whether an audio file is in the folder, using a cached set of the folder's file names.
 */
package app.download;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import app.media.AudioItem;

/**
 * The audio files on the device, in one folder. The folder's listing is read again after
 * setModified(true), for example once a download has added a file.
 */
public class AudioRepository {

  private final File folder;
  private final Set<String> files = new HashSet<>();
  /**
   * Starts true so that the first lookup reads the folder.
   */
  private boolean modified = true;

  public AudioRepository(File folder) {
    this.folder = folder;
  }

  public File getFolder() {
    return folder;
  }

  public void setModified(boolean modified) {
    this.modified = modified;
  }

  /**
   * The path of the item's audio file in the repository's folder; "" when the file isn't there.
   */
  public String getLocalPath(AudioItem item, String otherFolder) {
    String name = item.getAudioFile().getFilename();
    if (modified) {
      files.clear();
      // list returns null when the folder is missing or unreadable; the set then stays empty and
      // every lookup gives "".
      String[] names = folder.list();
      if (names != null) {
        files.addAll(Set.of(names));
      }
      // The cached names are used until the next setModified(true), so a file added without that
      // call reads as absent.
      modified = false;
    }
    // With folder "files/audio" and "001.mp3" among the names, the result is
    // "files/audio/001.mp3".
    return files.contains(name) ? new File(folder, name).getPath() : "";
  }

}
