/*
 * A tab page's layout view and the resource id of its tab icon, which stays 0 until setIcon.
 */
package app.pager;

import android.view.ViewGroup;

/**
 * A page of the editor's tabs: its layout and the icon of its tab.
 */
public class TabPage {

  private final ViewGroup layout;
  private int icon;

  public TabPage(ViewGroup layout) {
    this.layout = layout;
  }

  public ViewGroup getLayout() {
    return layout;
  }

  public int getIcon() {
    return icon;
  }

  public void setIcon(int icon) {
    this.icon = icon;
  }

}
