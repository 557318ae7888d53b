/*
 * Named layout values stored as strings and read back either as text or as integers.
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Named layout values from the library's data file. A missing or non-numeric value reads as 0.
 */
public class LayoutSettings {

  private final Map<String, String> values = new HashMap<>();

  public void put(String name, String value) {
    values.put(name, value);
  }

  public String getString(String name) {
    return values.get(name);
  }

  public int getInt(String name) {
    try {
      // Integer.parseInt throws NumberFormatException for null as well, so a missing name, "1.5"
      // and " 12" all read as 0.
      return Integer.parseInt(values.get(name));
    } catch (NumberFormatException e) {
      return 0;
    }
  }

}
