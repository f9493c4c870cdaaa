/*
 * Shows a two-page pager, with page 0 for normal tabs and page 1 for incognito tabs, and uses
 * selectPage to keep the public incognito flag, the pager's current item and the
 * "tabSwitcherCurrentPosition" preference in step. The inner adapter builds the page fragments and
 * stores them in normalTabFragment and incognitoTabFragment. Until that happens, refreshTabs and
 * clearTabs do nothing for that page and getCurrentFragment returns null. onInflate reads
 * useSimpleTabs, which decides between grid and task page fragments and whether onCreateView
 * builds a tabListener.
 */
package com.seldedex.mobile.browser.tabs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldedex.mobile.browser.analytics.BrowserStatsTracker;
import com.seldedex.mobile.browser.util.BrowserUtils;
import com.seldedex.mobile.browser.settings2.BrowserSettings;
import com.seldedex.mobile.browser.utl.R;
import com.seldedex.mobile.browser.views.CustomSwipeViewPager;
import com.seldedex.mobile.browser.views.SlidingTabLayout;

public class TabSwitcherFragment extends Fragment
{

	private Fragment incognitoTabFragment;

	private Fragment normalTabFragment;

	public boolean incognito;

	private CustomSwipeViewPager viewPager;

	private TabManager tabManager;

	private final ViewPager.OnPageChangeListener pageChangeListener = new TabPageChangeListener(this);

	private SharedPreferences settings;

	private boolean useSimpleTabs;

	private TaskTabSwitcherFragment.TabModeListener tabListener;

	public final void refreshTabs()
	{
		// The result is null if the adapter has not yet created the current page, and the casts
		// assume every page fragment is a TabSwitcherView.
		if (this.getCurrentFragment() != null)
		{
			((TabSwitcherView) this.getCurrentFragment()).updateFabVisibility();
			((TabSwitcherView) this.getCurrentFragment()).refresh();
		}
	}

	public final void setIncognito(boolean incognito)
	{
		this.incognito = incognito;
		this.updatePage();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View rootView = inflater.inflate(R.layout.tab_switcher_fragment, container, false);

		this.tabManager = TabManager.getInstance();

		this.viewPager = (CustomSwipeViewPager) rootView.findViewById(R.id.viewpager);
		// The adapter is given the activity's fragment manager, not this fragment's child manager.
		this.viewPager.setAdapter(new TabPagerAdapter(getActivity().getSupportFragmentManager()));
		this.viewPager.setOnTouchListener(new FragmentSwipeListener(this));

		// Give the SlidingTabLayout the ViewPager.
		SlidingTabLayout slidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
		slidingTabLayout.setCustomTabColorizer(new IndicatorColorProvider(this));
		slidingTabLayout.setCustomTabView(R.layout.tab_sliding_item);
		slidingTabLayout.setDistributeEvenly(true);
		slidingTabLayout.setViewPager(this.viewPager);
		slidingTabLayout.setOnPageChangeListener(this.pageChangeListener);

		// Restore position of the view pager.
		Context c = getActivity().getApplicationContext();
		this.settings = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// The default of 0 opens the normal page, and selectPage also writes the position back and
		// sets incognito.
		this.selectPage(this.settings.getInt("tabSwitcherCurrentPosition", 0));

		// With simple tabs, tabListener stays null because the grid fragments are created without
		// it.
		if (!this.useSimpleTabs)
		{
			this.tabListener = new IncognitoToggleListener(this);
		}

		return rootView;
	}

	/**
	 * Reads whether simple tabs are used from the layout attributes.
	 */
	@Override
	public final void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState)
	{
		super.onInflate(activity, attrs, savedInstanceState);

		// Simple tabs are off by default.
		TypedArray a = activity.obtainStyledAttributes(attrs, R.styleable.TabSwitcherFragment);
		this.useSimpleTabs = a.getBoolean(R.styleable.TabSwitcherFragment_useSimpleTabs, false);
		a.recycle();
	}

	private int getTabPosition()
	{
		// Converts the flag to a page index: true gives 1 and false gives 0.
		return this.incognito ? 1 : 0;
	}

	// Page 0 shows the normal tabs, page 1 the incognito ones.
	final void setMode(int mode)
	{
		// Any mode other than 1 clears incognito, but the raw value is still passed to
		// setCurrentItem.
		this.selectPage(mode);
	}

	final void updatePage()
	{
		// Moves the pager to the page that matches the current incognito flag, as setIncognito
		// needs.
		this.selectPage(this.getTabPosition());
	}

	public final void saveTabPosition()
	{
		// Also save this position for subsequent page switches.
		this.settings.edit().putInt("tabSwitcherCurrentPosition", this.getTabPosition()).apply();
	}

	final Fragment getCurrentFragment()
	{
		return this.incognito ? this.incognitoTabFragment : this.normalTabFragment;
	}

	private void selectPage(int position)
	{
		// The flag must be set before saveTabPosition, which derives the stored value from it. For
		// example, selectPage(1) sets incognito to true, stores 1 and scrolls to page 1.
		this.incognito = position == 1;
		this.saveTabPosition();
		this.viewPager.setCurrentItem(position, true);
	}

	@Override
	public final void onPause()
	{
		super.onPause();

		// Persist the normal tab list and the stats.
		Context c = getActivity().getApplicationContext();
		// Only the normal tab list (false) is saved here. The incognito list is not persisted.
		this.tabManager.getTabList(false).saveState(c);

		BrowserStatsTracker.getInstance().saveStats(c);
	}

	public final void clearTabs(boolean incognito, boolean clearCache)
	{
		// The page is chosen by the argument, not by the visible page. If that page was never
		// created, nothing is cleared.
		TabSwitcherView fragment = (TabSwitcherView) (incognito ? this.incognitoTabFragment : this.normalTabFragment);
		if (fragment != null)
		{
			fragment.getTabList().clearTabs(clearCache);
			fragment.refresh();
			fragment.updateFabVisibility();
		}
	}

	public final boolean closeAllTabs()
	{
		// Incognito tabs are always closed with their cache kept; the cache of normal tabs is
		// cleared only if the settings say so.
		this.clearTabs(true, false);

		// The normal tabs, history and cookies are cleared only once the normal page fragment
		// exists.
		if (this.normalTabFragment != null)
		{
			Context context = getActivity().getApplicationContext();

			BrowserSettings settings = BrowserSettings.getInstance(context);
			this.clearTabs(false, settings.isCacheEnabled());

			if (settings.isClearHistoryOnExit())
			{
				BrowserUtils.clearHistory(getActivity(), false);
			}

			if (settings.isClearCookiesOnExit())
			{
				BrowserUtils.clearCookies(getActivity(), false);
			}
		}

		// Always returns true, so the activity's menu handler treats the item as consumed.
		return true;
	}

	private final class TabPagerAdapter extends FragmentPagerAdapter
	{

		/**
		 * Adapter to display the tabs.
		 *
		 * @param fragmentManager  Fragment manager.
		 */
		public TabPagerAdapter(FragmentManager fragmentManager)
		{
			super(fragmentManager);
		}

		@Override
		public final Fragment getItem(int position)
		{
			switch (position)
			{
				case 0:
					// Open the regular tab fragment.
					Fragment fragment = TabSwitcherFragment.this.useSimpleTabs ? GridTabSwitcherFragment.newInstance(false) : TaskTabSwitcherFragment.newInstance(false, TabSwitcherFragment.this.tabListener);
					// The created fragment is kept so that clearTabs and getCurrentFragment can
					// reach it later.
					TabSwitcherFragment.this.normalTabFragment = fragment;
					return fragment;
				case 1:
				default:
					// Open the private tab fragment.
					fragment = TabSwitcherFragment.this.useSimpleTabs ? GridTabSwitcherFragment.newInstance(true) : TaskTabSwitcherFragment.newInstance(true, TabSwitcherFragment.this.tabListener);
					TabSwitcherFragment.this.incognitoTabFragment = fragment;
					return fragment;
			}
		}

		@Override
		public final int getCount()
		{
			// Exactly two pages, matching the 0 and 1 mapping used by getTabPosition and getItem.
			return 2;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		/**
		 * Shows segmented titles.
		 *
		 * @param position  Position of tab.
		 *
		 * @return  Title to display for this tab.
		 */
		@Override
		public final CharSequence getPageTitle(int position)
		{
			String title = TabSwitcherFragment.this.getResources().getString(R.string.normal_tab);

			// Any position other than 1 gets the normal-tab title.
			if (position == 1)
			{
				title = TabSwitcherFragment.this.getResources().getString(R.string.incognito_tab);
			}

			return title;
		}
	}
}
