package app.common;

import app.textimage.R;

public final class CommonDrawables {
  public static final int ic_font = R.drawable.ic_font;
  public static final int ic_line_height = R.drawable.ic_line_height;
  public static final int ic_text_size = R.drawable.ic_text_size;

  private CommonDrawables() {
  }
}
