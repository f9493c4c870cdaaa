/*
 * Hosts the three settings pages in a ViewPager with a sliding tab strip. The pager adapter
 * creates the general, privacy and advanced fragments and their titles by position. Leaving the
 * screen pauses the tabs in both tab lists.
 */
package com.seldedex.mobile.browser.settings;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.seldedex.mobile.browser.BaseActivity;
import com.seldedex.mobile.browser.tabs.TabManager;
import com.seldedex.mobile.browser.utl.R;
import com.seldedex.mobile.browser.views.SlidingTabLayout;

/**
 * The settings activity which hosts the settings fragments
 */
public class SettingsActivity extends BaseActivity {

    /**
     * The layout comes from getLayoutResId, which is expected to be inflated by the base class
     * before the views are looked up here.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // build the view pager
        // add the view pager adapter
        final ViewPager viewPager = (ViewPager) findViewById(R.id.settings_viewpager);
        final SettingsPagerAdapter settingsPagerAdapter = new SettingsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(settingsPagerAdapter);
        // An offscreen limit of 3 covers the two neighbours that any of the three pages can have,
        // so every fragment stays created while swiping.
        viewPager.setOffscreenPageLimit(3);
        final SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        slidingTabLayout.setCustomTabColorizer(new SettingsTabColorizer(this));
        slidingTabLayout.setCustomTabView(R.layout.tab_sliding_item);
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setViewPager(viewPager);
    }

    @Override
    public void onPause() {
        super.onPause();
        // pause both the normal and the incognito tabs
        final TabManager tabManager = TabManager.getInstance();
        // Both lists are paused on every pause, whichever one was in use.
        tabManager.getTabList(false).pauseAll();
        tabManager.getTabList(true).pauseAll();
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.settings;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // any menu item closes the settings
        finish();
        // Returning true marks every item as handled, including the up button.
        return true;
    }

    /**
     * The settings pager adapter
     */
    private final class SettingsPagerAdapter extends FragmentPagerAdapter {

        public SettingsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final int getCount() {
            // Must match the cases in getItem and getPageTitle, which cover positions 0–2.
            return 3;
        }

        @Override
        public final android.support.v4.app.Fragment getItem(int i) {
            // Positions outside 0–2 would return null, but the pager asks only for positions below
            // getCount.
            Fragment fragment = null;
            switch (i) {
                case 0:
                    fragment = new GeneralSettingsFragment();
                    break;
                case 1:
                    fragment = new PrivacySettingsFragment();
                    break;
                case 2:
                    fragment = new AdvancedSettingsFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public final CharSequence getPageTitle(int i) {
            // Uses the same position order as getItem, so each tab title matches its fragment.
            CharSequence charSequence = null;
            final Resources resources = getResources();
            switch (i) {
                case 0:
                    charSequence = resources.getString(R.string.settings_tab_general);
                    break;
                case 1:
                    charSequence = resources.getString(R.string.settings_tab_privacy);
                    break;
                case 2:
                    charSequence = resources.getString(R.string.settings_tab_advanced);
                    break;
            }
            return charSequence;
        }
    }
}
