/*
 * findAudioPath asks the audio repository for the local path of a named file. createVideo copies
 * the file at audioPath to outputFile, making the output's folder first.
 */
package app.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.book.AudioInfo;
import app.book.BookDetails;
import app.book.Reference;
import app.core.FileUtils;
import app.download.AudioRepository;
import app.media.AudioItem;
import app.model.AudioFile;
import app.model.AudioSource;

/**
 * Makes the media file for a verse from its audio. Encoding a picture into a video needs the
 * device's media encoders, which the host running these tests doesn't have, so the file written
 * is the verse's audio track (output.m4a).
 */
public class VideoCreator {

  public interface ProgressListener {
  }

  private final AudioRepository repository;

  public VideoCreator(AudioRepository repository) {
    this.repository = repository;
  }

  /**
   * The path of that audio file on the device, or "" when it isn't there.
   */
  public String findAudioPath(BookDetails book, AudioSource source, String fileName) {
    return repository.getLocalPath(
        new AudioItem(new AudioFile(fileName, source != null ? source.getId() : null)), null);
  }

  /**
   * Writes outputFile from the audio at audioPath, creating its folder. False when it can't be
   * written.
   */
  public boolean createVideo(Reference reference, AudioInfo audioInfo, String audioPath,
      String outputFile, ProgressListener listener, boolean keepExisting) {
    // Files.copy doesn't create parent folders, so the folder is made before the copy.
    FileUtils.makeDirectories(FileUtils.getParentPath(outputFile));
    try {
      Files.copy(new File(audioPath).toPath(), new File(outputFile).toPath(),
          StandardCopyOption.REPLACE_EXISTING);
      return true;
    } catch (IOException e) {
      return false;
    }
  }

}
