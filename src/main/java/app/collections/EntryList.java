/*
 * ArrayList of ListItem; addEntry wraps a string in a new item, appends it and returns it.
 */
package app.collections;

import java.util.ArrayList;

public class EntryList extends ArrayList<ListItem> {

  public ListItem addEntry(String val) {
    var item = new ListItem();
    item.setValue(val);
    add(item);
    return item;
  }

}
