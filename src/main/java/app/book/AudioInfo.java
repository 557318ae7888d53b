package app.book;

/**
 * An audio file of a section and the id of the audio source that serves it.
 */
public class AudioInfo {

  private final String filename;
  private final String source;

  public AudioInfo(String filename, String source) {
    this.filename = filename;
    this.source = source;
  }

  public String getFilename() {
    return filename;
  }

  public String getSource() {
    return source;
  }

}
