package com.seldedex.mobile.browser.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that does not page under the finger. Its pages change through the tab strip and
 * code; a SwipeCallback set as its touch listener turns swipes into mode changes.
 */
public class CustomSwipeViewPager extends ViewPager {

    public CustomSwipeViewPager(Context context) {
        super(context);
    }

    public CustomSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepting lets the pages' own views keep every touch, and the pager never
        // drags. setCurrentItem still changes pages.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch listener on the pager runs before this method, so a SwipeCallback still sees the
        // events.
        return false;
    }
}
