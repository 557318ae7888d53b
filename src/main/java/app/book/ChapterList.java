package app.book;

import java.util.ArrayList;
import java.util.List;

/**
 * A chapter of a book with its numbered sections; the font, when given, overrides the book's.
 */
public class ChapterList {

  private final String id;
  private final String fontName;
  private final List<Section> sections = new ArrayList<>();

  public ChapterList(String id, String fontName) {
    this.id = id;
    this.fontName = fontName;
  }

  public String getId() {
    return id;
  }

  public String getFontName() {
    return fontName;
  }

  public List<Section> getSections() {
    return sections;
  }

  /**
   * The section with that number, or null.
   */
  public Section getSection(int number) {
    for (Section section : sections) {
      if (section.getNumber() == number) {
        return section;
      }
    }
    return null;
  }

}
