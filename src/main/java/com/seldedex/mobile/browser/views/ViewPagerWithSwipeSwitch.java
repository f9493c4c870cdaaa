/*
 * Subclasses ViewPager so touch paging can be turned off at run time. While the flag is cleared,
 * both touch entry points return false, so the pager neither intercepts gestures meant for its
 * children nor pages on its own touches.
 */
package com.seldedex.mobile.browser.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose finger paging can be switched off; it is on by default.
 */
public class ViewPagerWithSwipeSwitch extends ViewPager {
    private boolean swipeEnabled = true;

    public ViewPagerWithSwipeSwitch(Context context) {
        super(context);
    }

    public ViewPagerWithSwipeSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The && short-circuits, so while disabled the superclass never sees the event and never
        // starts a drag; false leaves the gesture to the children.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }
}
