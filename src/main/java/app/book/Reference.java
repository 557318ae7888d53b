package app.book;

/**
 * A place in the library written as "BOOK.CHAPTER.SECTION", for example "JHN.3.16". Parts that
 * are missing stay null (section 0); a null key refers to no book.
 */
public class Reference {

  private final String key;
  private final String bookId;
  private final String chapterId;
  private final int sectionNumber;

  public Reference(String key) {
    this.key = key;
    String[] parts = key != null ? key.split("\\.") : new String[0];
    bookId = parts.length > 0 && !parts[0].isEmpty() ? parts[0] : null;
    chapterId = parts.length > 1 ? parts[1] : null;
    int section = 0;
    if (parts.length > 2) {
      try {
        section = Integer.parseInt(parts[2]);
      } catch (NumberFormatException e) {
        section = 0;
      }
    }
    sectionNumber = section;
  }

  public String getKey() {
    return key;
  }

  public String getBookId() {
    return bookId;
  }

  public String getChapterId() {
    return chapterId;
  }

  public int getSectionNumber() {
    return sectionNumber;
  }

}
