/*
 * Names an audio file and the id of its source; getSourceId is used to pick the AudioSource from
 * the audio settings.
 */
package app.model;

/**
 * An audio file by name and source; once it is on the device, its path there.
 */
public class AudioFile {

  private final String filename;
  private final String sourceId;
  /**
   * Null until setPath; checkAudioAvailable sets it together with available once the file is found
   * on the device.
   */
  private String path;
  private boolean available;

  public AudioFile(String filename, String sourceId) {
    this.filename = filename;
    this.sourceId = sourceId;
  }

  public String getFilename() {
    return filename;
  }

  public String getSourceId() {
    return sourceId;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public void setAvailable(boolean available) {
    this.available = available;
  }

}
