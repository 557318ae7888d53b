/*
 * Pairs an audio file with its download URL. The URL can be null, as when BaseMediaFragment builds
 * an item only to work out the file's local path.
 */
package app.core;

import app.model.AudioFile;

/**
 * An audio file to download and the URL it comes from.
 */
public class DownloadItem {

  private final AudioFile audioFile;
  private final String url;

  public DownloadItem(AudioFile audioFile, String url) {
    this.audioFile = audioFile;
    this.url = url;
  }

  public AudioFile getAudioFile() {
    return audioFile;
  }

  public String getUrl() {
    return url;
  }

}
