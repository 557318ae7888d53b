/*
 * Export job that gathers a book, its details, audio chapters and a file name through setters.
 * createRequest copies them into a new BookExportResult, so the setters must run before the
 * request is built.
 */
package app.book.export;

import app.book.Book;
import app.book.BookDetails;
import app.book.ChapterList;
import jobs.ExportJob;
import jobs.ExportResult;

public class BookExportJob extends ExportJob {

  private String fileName;
  private ChapterList audioChapters;
  private BookDetails bookDetails;
  private Book book;

  public BookExportJob() {
    // Book, details and chapters stay null unless set.
    fileName = "";
  }

  @Override
  protected ExportResult createRequest() {
    BookExportResult ret = new BookExportResult();
    ret.setBook(book);
    ret.setBookDetails(bookDetails);
    ret.setAudioChapters(audioChapters);
    ret.setFileName(fileName);
    return ret;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setAudioChapters(ChapterList audioChapters) {
    this.audioChapters = audioChapters;
  }

  public void setBookDetails(BookDetails bookDetails) {
    this.bookDetails = bookDetails;
  }

  public void setBook(Book book) {
    this.book = book;
  }
}
