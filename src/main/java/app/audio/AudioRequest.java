package app.audio;

import app.book.BookDetails;
import app.book.ChapterList;
import app.model.AudioFile;

/**
 * A request for the audio file of a chapter of a book, from the audio source with that id.
 */
public class AudioRequest {

  private final BookDetails book;
  private final ChapterList chapter;
  private final AudioFile audioFile;

  public AudioRequest(BookDetails book, ChapterList chapter, String filename, String source) {
    this.book = book;
    this.chapter = chapter;
    this.audioFile = new AudioFile(filename, source);
  }

  public BookDetails getBook() {
    return book;
  }

  public ChapterList getChapter() {
    return chapter;
  }

  public AudioFile getAudioFile() {
    return audioFile;
  }

}
