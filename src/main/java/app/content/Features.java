package app.content;

import java.util.HashMap;
import java.util.Map;

/**
 * Named on/off flags from the library's data file. A flag that is not listed is off.
 */
public class Features {

  private final Map<String, Boolean> flags = new HashMap<>();

  public void set(String name, boolean enabled) {
    flags.put(name, enabled);
  }

  public boolean isEnabled(String name) {
    return Boolean.TRUE.equals(flags.get(name));
  }

}
