package app.book.export;

import app.book.Book;
import app.book.BookDetails;
import app.book.ChapterList;
import jobs.ExportResult;

public class BookExportResult extends ExportResult {

  private Book book;
  private BookDetails bookDetails;
  private ChapterList audioChapters;
  private String fileName;

  public Book getBook() {
    return book;
  }

  public void setBook(Book book) {
    this.book = book;
  }

  public BookDetails getBookDetails() {
    return bookDetails;
  }

  public void setBookDetails(BookDetails bookDetails) {
    this.bookDetails = bookDetails;
  }

  public ChapterList getAudioChapters() {
    return audioChapters;
  }

  public void setAudioChapters(ChapterList audioChapters) {
    this.audioChapters = audioChapters;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

}
