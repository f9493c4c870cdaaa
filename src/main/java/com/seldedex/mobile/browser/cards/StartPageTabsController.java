package com.seldedex.mobile.browser.cards;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.RelativeLayout;

import com.seldedex.mobile.browser.BaseActivity;
import com.seldedex.mobile.browser.speeddial.SpeedDialConfigManager;
import com.seldedex.mobile.browser.utl.R;
import com.seldedex.mobile.browser.views.SlidingTabLayout;
import com.seldedex.mobile.browser.views.ViewPagerWithSwipeSwitch;

/**
 * Sets up the start-page ViewPager and its tab strip from the StartPageTabs config.
 */
public class StartPageTabsController {

    private static final String TAG = StartPageTabsController.class.getSimpleName();
    public final View content;
    public final RelativeLayout incognitoLayout;
    public final boolean incognito;
    public final View speedDialTabs;
    public final StartPageTabs config;
    public final ViewPagerWithSwipeSwitch viewPager;
    public final TabPagerAdapter pagerAdapter;
    public final SlidingTabLayout slidingTabs;
    public int currentIndex;
    public boolean pageChanged;
    final Activity activity;

    public StartPageTabsController(Activity activity, boolean incognito) {
        currentIndex = -1;
        this.activity = activity;
        this.incognito = incognito;
        config = new StartPageTabs(this.activity);

        content = this.activity.findViewById(R.id.frame_tab_first_content);
        pagerAdapter = new TabPagerAdapter(((BaseActivity) this.activity).getSupportFragmentManager());
        viewPager = (ViewPagerWithSwipeSwitch) content.findViewById(R.id.sd_tabs_viewpager);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on either side alive, so their fragments stay available to
        // findFragment.
        viewPager.setOffscreenPageLimit(3);
        speedDialTabs = content.findViewById(R.id.speed_dial_tabs);
        incognitoLayout = (RelativeLayout) content.findViewById(R.id.incognito_landing_layout);
        slidingTabs = (SlidingTabLayout) content.findViewById(R.id.sliding_tabs);
        // With one tab or fewer the strip is hidden and never bound to the pager, so
        // TabPageChangeListener is never registered.
        if (config.tabs.size() <= 1) {
            slidingTabs.setVisibility(View.GONE);
        } else {
            slidingTabs.setCustomTabColorizer(new StartPageTabColorizer(this));
            slidingTabs.setCustomTabView(R.layout.tab_sliding_item_startpage);
            slidingTabs.setDistributeEvenly(true);
            slidingTabs.setViewPager(viewPager);
            slidingTabs.setOnPageChangeListener(new TabPageChangeListener(this));
        }
    }

    /**
     * defaultIndex comes straight from config and is not range-checked against the tab count.
     */
    public final void selectDefaultTab(boolean animated) {
        currentIndex = config.defaultIndex;
        viewPager.setCurrentItem(currentIndex, animated);
    }

    public final boolean isContentHidden() {
        return content.getVisibility() != View.VISIBLE;
    }

    /**
     * Passes the scroll position to every tab fragment that currently exists; tabs that were never
     * created are skipped.
     */
    public final void notifyPageSelected(int index) {
        for (StartPageTabs.StartPageTab tab : config.tabs) {
            TabFragment tabFragment = (TabFragment) pagerAdapter.findFragment(tab.index);
            if (tabFragment != null) {
                tabFragment.onScrollPosition(index);
            }
        }
    }

    public interface TabFragment {

        void onShown();

        void onScrollPosition(int position);

        void setActive(boolean active);

        void onTabDetached();
    }

    public final class TabPagerAdapter extends FragmentPagerAdapter {

        private final FragmentManager fragmentManager;

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentManager = fragmentManager;
        }

        @Override
        public final int getCount() {
            return config.tabs.size();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // The speedDial tab has no text title, since its strip item shows an icon.
            return config.getTab(position).tabName.equals("speedDial") ? null : config.getTab(position).title;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment result = null;
            StartPageTabs.StartPageTab startPageTab = config.getTab(position);
            // Tabs of type "compositeView", or named speedDial ignoring case, get a
            // SpeedDialFragment; every other tab is an app wall loaded from its adSource.
            if ("compositeView".equals(startPageTab.type) || "speedDial".equalsIgnoreCase(startPageTab.tabName)) {
                SpeedDialFragment sdf = SpeedDialFragment.newInstance(incognito, startPageTab.tabName);
                sdf.setActive(config.defaultIndex == position);
                result = sdf;
            } else {
                result = SuggestedAppsFragment.newInstance(SpeedDialConfigManager.getInstance().getAdHookString(startPageTab.adSource, "appWallUrl", null), startPageTab.tabName);
            }
            return result;
        }

        public final Fragment findFragment(int position) {
            // Rebuilds the tag FragmentPagerAdapter gives its fragments
            // ("android:switcher:<pagerId>:<position>"), so findFragment returns null for pages
            // not yet created.
            String fragmentTag = (new StringBuilder()).append("android:switcher:").append(viewPager.getId()).append(":").append((long) position).toString();
            return fragmentManager.findFragmentByTag(fragmentTag);
        }
    }

}
