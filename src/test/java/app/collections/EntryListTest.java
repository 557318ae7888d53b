/*
 * Checks that EntryList.addEntry appends a ListItem holding the value and returns that same item,
 * which then sits at the end of the list.
 */
package app.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class EntryListTest {

  @Test
  public void addEntryAppendsAnItemHoldingTheValue() {
    EntryList list = new EntryList();
    list.addEntry("first");
    ListItem item = list.addEntry("second");
    assertEquals("second", item.getValue());
    assertEquals(2, list.size());
    assertSame(item, list.get(1));
  }

}
