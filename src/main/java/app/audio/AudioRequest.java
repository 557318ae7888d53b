package app.audio;

import app.book.BookDetails;
import app.book.ChapterList;
import app.model.AudioFile;

/**
 * A request for an audio file of a book's chapter, from the audio source with that id.
 */
public class AudioRequest {

  private final BookDetails book;
  private final AudioFile audioFile;

  public AudioRequest(BookDetails book, ChapterList chapter, String filename, String source) {
    this.book = book;
    this.audioFile = new AudioFile(filename, source);
  }

  public BookDetails getBook() {
    return book;
  }

  public AudioFile getAudioFile() {
    return audioFile;
  }

}
