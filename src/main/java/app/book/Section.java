package app.book;

public class Section {

  private final int number;
  private final AudioInfo audioInfo;

  public Section(int number, AudioInfo audioInfo) {
    this.number = number;
    this.audioInfo = audioInfo;
  }

  public int getNumber() {
    return number;
  }

  public AudioInfo getAudioInfo() {
    return audioInfo;
  }

}
