/*
 * Builds one tab view per adapter page in a TabStrip inside this horizontal scroller, and keeps
 * the strip, the scroll position and the tabs' selected state in step with the pager. setViewPager
 * fills the strip once. After that, InternalPageListener gets every scroll and selection from the
 * pager: it moves the indicator, scrolls the current tab to the left edge, and passes each event
 * on to the listener from setOnPageChangeListener. The custom tab layout and even distribution are
 * read only while tabs are built, so they must be set before setViewPager.
 */
package com.seldedex.mobile.browser.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldedex.mobile.browser.util.BrowserUtils;
import com.seldedex.mobile.browser.utl.R;

/**
 * A row of tabs for a ViewPager. A tap on a tab selects its page, and a bar under the selected
 * tab follows the pager as it scrolls. Tabs come from the adapter's page titles, in the layout
 * given by setCustomTabView: its TextView is the root or the child tab_text, and a page with no
 * title shows the child tab_icon instead.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator colour for a tab position. Without a colorizer the strip uses the
     * theme's colorAccent.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    public final TabStrip tabStrip;
    /**
     * 0 means no custom layout, so plain centred TextViews are built instead.
     */
    private int tabViewLayoutId;
    private boolean distributeEvenly;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to at least the visible width, so weighted tabs share
        // that width.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        tabStrip.colorizer = colorizer;
        tabStrip.invalidate();
    }

    public void setCustomTabView(int layoutResId) {
        tabViewLayoutId = layoutResId;
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        // Calling again rebuilds the tabs from scratch. A null pager leaves the strip empty.
        tabStrip.removeAllViews();
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(new InternalPageListener());
            populateTabStrip();
        }
    }

    /**
     * The pager must already have an adapter, since its count and titles are read here.
     */
    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView titleView;
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                // When the root is not a TextView, tab_text is looked up, and it may be absent,
                // leaving the tab with no title view.
                titleView = tabView instanceof TextView
                        ? (TextView) tabView : (TextView) tabView.findViewById(R.id.tab_text);
            } else {
                titleView = new TextView(getContext());
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                int padding = BrowserUtils.dpToPx(16);
                titleView.setPadding(padding, padding, padding, padding);
                tabView = titleView;
            }
            CharSequence title = adapter.getPageTitle(i);
            View iconView = tabView.findViewById(R.id.tab_icon);
            if (titleView != null) {
                titleView.setText(title);
                // The title is hidden only when the page has no title and an icon view exists to
                // replace it. Without an icon view, the empty TextView stays visible.
                titleView.setVisibility(title == null && iconView != null ? View.GONE : View.VISIBLE);
            }
            if (iconView != null) {
                iconView.setVisibility(title == null ? View.VISIBLE : View.GONE);
            }
            // Each tab gets width 0 and weight 1, so the strip's width is split equally, e.g.
            // three tabs in 900 px get 300 px each. Inflated tabs already carry LinearLayout
            // params from tabStrip; the fallback covers the plain TextView, which has none.
            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                if (lp == null) {
                    lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                }
                lp.width = 0;
                lp.weight = 1;
                tabView.setLayoutParams(lp);
            }
            // Each listener keeps its own index. A tap moves the pager, and the pager then calls
            // onPageSelected, which updates the strip.
            tabView.setOnClickListener(new TabClickListener(i));
            tabView.setSelected(i == viewPager.getCurrentItem());
            tabStrip.addView(tabView);
        }
        // Places the indicator under the current page at once, before the pager sends any scroll
        // event.
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // The scroll x is the tab's left edge plus offset times its width, e.g. a tab at 200
            // px that is 150 px wide, with offset 0.4, scrolls to 260.
            scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()), 0);
        }
    }

    final class TabClickListener implements View.OnClickListener {
        final int position;

        TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(position);
        }
    }

    final class InternalPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // positionOffset runs from 0 to 1 while the pager moves from position toward position
            // + 1.
            tabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selection sets the offset to 0, so the indicator sits fully under the new tab, and
            // only that tab is marked selected.
            tabStrip.onPageScrolled(position, 0f);
            scrollToTab(position, 0f);
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(i == position);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * The tabs, with the selection bar drawn under the selected one.
     */
    public static final class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight = BrowserUtils.dpToPx(3);
        private final int defaultColor;
        TabColorizer colorizer;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this call the indicator is never
            // drawn.
            setWillNotDraw(false);
            TypedValue value = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
            defaultColor = value.data;
        }

        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        private int colorAt(int position) {
            return colorizer != null ? colorizer.getIndicatorColor(position) : defaultColor;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // A position with no tab, as in an empty strip, draws nothing.
            View selected = getChildAt(selectedPosition);
            if (selected == null) {
                return;
            }
            float left = selected.getLeft();
            float right = selected.getRight();
            View next = getChildAt(selectedPosition + 1);
            // The bar's edges move linearly toward the next tab's edges. E.g. if the selected tab
            // spans 0 to 100 and the next spans 100 to 250, an offset of 0.5 gives left 50 and
            // right 175.
            if (selectionOffset > 0f && next != null) {
                left += selectionOffset * (next.getLeft() - left);
                right += selectionOffset * (next.getRight() - right);
            }
            // The colour follows the selected position only, so it switches at once rather than
            // blending during a scroll.
            indicatorPaint.setColor(colorAt(selectedPosition));
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
