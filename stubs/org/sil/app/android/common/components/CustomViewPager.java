/*
 * Stand-in for a widget of an outside library that can't be had here, written from its callers:
 * a ViewPager whose swiping between pages can be turned off (the pages then change only through
 * setCurrentItem, for example from tabs).
 */
package org.sil.app.android.common.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

  private boolean swipeable = true;

  public CustomViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setSwipeable(boolean swipeable) {
    this.swipeable = swipeable;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    return swipeable && super.onInterceptTouchEvent(event);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return swipeable && super.onTouchEvent(event);
  }

}
