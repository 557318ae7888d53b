/*
 * Checks that BookExportJob.createRequest builds a BookExportResult from the values set on the
 * job. The same book, details and chapter objects are passed through rather than copies.
 */
package app.book.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import app.book.Book;
import app.book.BookDetails;
import app.book.ChapterList;

public class BookExportJobTest {

  @Test
  public void requestCarriesWhatTheJobWasGiven() {
    Book book = new Book();
    BookDetails details = new BookDetails("JHN", "John", "DejaVu Sans", null, null);
    ChapterList chapters = new ChapterList("3", null);
    BookExportJob job = new BookExportJob();
    job.setBook(book);
    job.setBookDetails(details);
    job.setAudioChapters(chapters);
    job.setFileName("john.epub");

    // The test expects createRequest's result to be a BookExportResult, so it casts it.
    BookExportResult result = (BookExportResult) job.createRequest();

    assertSame(book, result.getBook());
    assertSame(details, result.getBookDetails());
    assertSame(chapters, result.getAudioChapters());
    assertEquals("john.epub", result.getFileName());
  }

  @Test
  public void requestWithoutFileNameHasAnEmptyName() {
    BookExportResult result = (BookExportResult) new BookExportJob().createRequest();
    // With no file name set, the request holds an empty name rather than null.
    assertEquals("", result.getFileName());
  }

}
