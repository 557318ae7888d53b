/*
 * View ids copied from the generated R class: the image tabs, their pager and the preview image.
 */
package app.res;

import app.textimage.R;

public final class Ids {
  public static final int image_tabs = R.id.image_tabs;
  public static final int image_pager = R.id.image_pager;
  public static final int preview_image = R.id.preview_image;

  private Ids() {
  }
}
