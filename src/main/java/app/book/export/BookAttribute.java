/*
 * Enumerates the attribute names used in book export data, each with a hyphenated key and, for
 * some, an extra short abbreviation. A static map built when the enum loads registers every key
 * and every non-empty abbreviation, so fromKey resolves either form; for example both "sub-group"
 * and "sg" give SUB_GROUP. Lookups are exact and case-sensitive. Null or unmatched text yields
 * UNKNOWN rather than null.
 */
package app.book.export;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import app.core.StringUtils;

public enum BookAttribute {

  UNKNOWN ("unknown"),
  A ("a"),
  B ("b"),
  I ("i"),
  U ("u"),
  ABBREV("abbrev", "v"),
  API_KEY ("api-key"),
  ASSISTANT("assistant"),
  AUDIO("audio"),
  AUDIO_CHAPTERS("audio-chapters"),
  AUDIO_IMAGE_FILENAME("audio-image-filename"),
  AUDIO_STORY_BOOK("audio-story-book"),
  BACKGROUND_FILENAME("background-filename"),
  BOOK("book"),
  BOOKS("books"),
  BOOK_COLLECTION_NAME("book-collection-name"),
  BOOK_COLLECTION_ABBREV("book-collection-abbrev"),
  BOOK_COLLECTION_DESCRIPTION("book-collection-description"),
  BOOK_CONTEXT("book-context"),
  BOOK_DETAILS("book-details"),
  BOOK_DETAILS_FILENAME("book-details-filename", "bd"),
  BOOK_TAB("book-tab"),
  BOOK_TABS("book-tabs"),
  BOOKSHELF("bookshelf"),
  CANON_NAME("canon-name"),
  CHAPTER_NUMBERS("chapter-numbers", "cn"),
  CONTEXT("context"),
  COUNT("count", "ct"),
  COVER_FILENAME("cover-filename"),
  CONTENTS_FILENAME("contents-filename"),
  EPUB("epub"),
  FILE("file"),
  FONT_CHOICE("font-choice"),
  FONT_CHOICE_FAMILY("font-choice-family"),
  FOOTER("footer"),
  GROUP("group", "g"),
  HEADING("heading"),
  IMAGE_FILENAME("image-filename"),
  IMAGE_MOTION("image-motion"),
  KEYBOARD_ID("keyboard-id"),
  LANGUAGE_CODE("language-code"),
  LAYOUT("layout"),
  LAYOUTS("layouts"),
  LAYOUT_COLLECTION("layout-collection"),
  LINE_HEIGHT ("line-height"),
  MARKER("marker"),
  MODEL ("model"),
  NAME("name", "n"),
  NUMERAL_SYSTEM("numeral-system"),
  PAGE("page"),
  PLAN("plan"),
  PORTIONS("portions"),
  PROMPT("prompt"),
  PROVIDER("provider"),
  RADIO_STATION("radio-station"),
  ROLE("role"),
  SONG_INDEX_BY_NUMBER_FILENAME("song-index-by-number-filename"),
  SONG_INDEX_BY_TITLE_FILENAME("song-index-by-title-filename"),
  SOURCE("source"),
  STREAM_URL ("stream-url"),
  STYLES_INFO("styles-info"),
  SUB_GROUP("sub-group", "sg"),
  TAB_TYPE("tab-type"),
  TASK("task"),
  TASKS("tasks"),
  TEXT_DIRECTION("text-direction"),
  TEXT_FONT("text-font"),
  TEXT_SIZE("text-size"),
  TIMING_FILENAME("timing-filename", "y"),
  TITLE("title"),
  VERSE_MAPPING("verse-mapping"),
  VERSE_NUMBER_STYLE("verse-number-style");

  /**
   * Keys and abbreviations share one map; the listed strings are all distinct, but a new constant
   * reusing one would replace the earlier entry.
   */
  private static final Map<String, BookAttribute> LOOKUP = new HashMap<>();

  static {
    for (BookAttribute t : EnumSet.allOf(BookAttribute.class) ) {
      LOOKUP.put(t.getKey(), t);
      if (t.hasAbbrev()) {
        LOOKUP.put(t.getAbbrev(), t);
      }
    }
  }

  private final String key;
  private final String abbrev;

  /**
   * Leaves the abbreviation empty, which hasAbbrev tests with StringUtils.isNotEmpty, so only the
   * key is registered.
   */
  BookAttribute(String key) {
    this.key = key;
    this.abbrev = "";
  }

  BookAttribute(String key, String abbrev) {
    this.key = key;
    this.abbrev = abbrev;
  }

  /**
   * fromKey("Name") and fromKey(null) both return UNKNOWN, as does "unknown" itself, so callers
   * test for UNKNOWN rather than null.
   */
  public static BookAttribute fromKey(String key) {
    BookAttribute ret = null;
    if (key != null) {
      ret = LOOKUP.get(key);
    }
    return ret != null ? ret : UNKNOWN;
  }

  public String getAbbrev() {
    return abbrev;
  }

  public String getKey() {
    return key;
  }

  public boolean hasAbbrev() {
    return StringUtils.isNotEmpty(abbrev);
  }

}
