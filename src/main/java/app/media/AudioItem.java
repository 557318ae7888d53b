/*
 * Holds an audio file and an optional completion listener; subclasses such as AudioDownload set
 * the listener through the protected field. hasOnCompleteListener lets callers check before using
 * getOnCompleteListener, which returns null when no listener is set.
 */
package app.media;

import app.model.AudioFile;
import app.widget.OnDownloadCompleteListener;

/**
 * An audio file that is being fetched, and who to tell when it is on the device.
 */
public class AudioItem {

  private final AudioFile audioFile;
  protected OnDownloadCompleteListener onCompleteListener;

  public AudioItem(AudioFile audioFile) {
    this.audioFile = audioFile;
  }

  public AudioFile getAudioFile() {
    return audioFile;
  }

  public boolean hasOnCompleteListener() {
    return onCompleteListener != null;
  }

  public OnDownloadCompleteListener getOnCompleteListener() {
    return onCompleteListener;
  }

}
