/*
 * Adds each page's prebuilt layout to the pager when the page is shown and removes it when the
 * page is released; the adapter creates no views itself.
 */
package app.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * One pager page for each TabPage, in order.
 */
public class TabPagerAdapter extends PagerAdapter {

  private final List<TabPage> pages;

  public TabPagerAdapter(List<TabPage> pages) {
    this.pages = pages;
  }

  @Override
  public int getCount() {
    return pages.size();
  }

  @NonNull
  @Override
  public Object instantiateItem(@NonNull ViewGroup container, int position) {
    View layout = pages.get(position).getLayout();
    container.addView(layout);
    // The layout itself is the page key, so isViewFromObject compares identity and destroyItem
    // removes that same view.
    return layout;
  }

  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object page) {
    container.removeView((View) page);
  }

  @Override
  public boolean isViewFromObject(@NonNull View view, @NonNull Object page) {
    return view == page;
  }

}
