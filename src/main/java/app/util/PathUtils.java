package app.util;

public final class PathUtils {

  private PathUtils() {
  }

  /**
   * Joins two parts with one slash between them; an empty part gives the other.
   */
  public static String combine(String first, String second) {
    if (first == null || first.isEmpty()) {
      return second;
    }
    if (second == null || second.isEmpty()) {
      return first;
    }
    return first.replaceAll("/+$", "") + "/" + second.replaceAll("^/+", "");
  }

}
