/*
 * The layout resource id of the text-on-image fragment, copied from R.
 */
package app.res;

import app.textimage.R;

public final class Layouts {
  public static final int fragment_text_on_image = R.layout.fragment_text_on_image;

  private Layouts() {
  }
}
