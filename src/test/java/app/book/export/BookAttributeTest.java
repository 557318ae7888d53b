/*
 * Checks that BookAttribute.fromKey accepts both a full key and its short form, and maps null,
 * empty and unknown keys to UNKNOWN rather than failing.
 */
package app.book.export;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BookAttributeTest {

  @Test
  public void fromKeyResolvesKeysAndAbbreviations() {
    assertEquals(BookAttribute.BOOK_DETAILS_FILENAME, BookAttribute.fromKey("book-details-filename"));
    assertEquals(BookAttribute.BOOK_DETAILS_FILENAME, BookAttribute.fromKey("bd"));
  }

  @Test
  public void fromKeyGivesUnknownForNullOrUnknownKeys() {
    assertEquals(BookAttribute.UNKNOWN, BookAttribute.fromKey(null));
    assertEquals(BookAttribute.UNKNOWN, BookAttribute.fromKey("no-such-key"));
    assertEquals(BookAttribute.UNKNOWN, BookAttribute.fromKey(""));
  }

}
