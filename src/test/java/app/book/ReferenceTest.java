/*
 * Checks how Reference splits a dotted key such as JHN.3.16 into book, chapter and section number,
 * and what it gives when parts are missing or can't be parsed.
 */
package app.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ReferenceTest {

  @Test
  public void keySplitsIntoBookChapterAndSection() {
    Reference reference = new Reference("JHN.3.16");
    assertEquals("JHN", reference.getBookId());
    assertEquals("3", reference.getChapterId());
    assertEquals(16, reference.getSectionNumber());
  }

  @Test
  public void missingPartsStayEmpty() {
    Reference bookOnly = new Reference("JHN");
    assertEquals("JHN", bookOnly.getBookId());
    assertNull(bookOnly.getChapterId());
    assertEquals(0, bookOnly.getSectionNumber());
    // A non-numeric section gives 0 rather than an exception, and a null key gives a null book.
    assertEquals(0, new Reference("JHN.3.x").getSectionNumber());
    assertNull(new Reference(null).getBookId());
  }

}
