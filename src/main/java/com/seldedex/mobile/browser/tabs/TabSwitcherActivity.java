/*
 * Runs the tab switcher screen: it looks up the main container and the TabSwitcherFragment in
 * onCreate and sends menu actions either to that fragment or to new browser activities. A
 * configuration change saves the fragment's page and then restarts the activity with its own
 * intent. The paused flag, set in onPause and cleared in onResume, turns menu selections into
 * no-ops while the activity is in the background. exitPending is set by onBackPressed and cleared
 * by refreshPagerAdapter, which gives a two-press exit when no tabs are open.
 */
package com.seldedex.mobile.browser.tabs;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.seldedex.mobile.browser.BaseActivity;
import com.seldedex.mobile.browser.BrowserActivity;
import com.seldedex.mobile.browser.IncognitoActivity;
import com.seldedex.mobile.browser.MainActivity;
import com.seldedex.mobile.browser.settings.SettingsActivity;
import com.seldedex.mobile.browser.utl.R;

public class TabSwitcherActivity extends BaseActivity
{
	private LinearLayout mainContainer;

	private TabSwitcherFragment fragment;

	// Saves whether the activity is paused.
	private boolean paused;

	boolean exitPending;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.mainContainer = (LinearLayout) this.findViewById(R.id.tab_switcher_main);
		// Nearly every other method reads this field, so the layout must contain a
		// TabSwitcherFragment with this id or those calls throw.
		this.fragment = (TabSwitcherFragment) this.getSupportFragmentManager().findFragmentById(R.id.tab_switcher_fragment);
	}

	/**
	 * Saves the selected tab page and restarts the activity when the configuration changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// The page is saved before finishing so that the restarted activity's fragment reads it
		// back from the "tabSwitcherCurrentPosition" preference in onCreateView.
		this.fragment.saveTabPosition();

		this.finish();
		this.startActivity(this.getIntent());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		this.paused = false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		this.paused = true;
	}

	@Override
	public final int getLayoutResId()
	{
		return R.layout.activity_tab_switcher;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		// The incognito page shows only the incognito menu group and the normal page shows only
		// the main group.
		boolean incognito = this.fragment.incognito;
		menu.setGroupVisible(R.id.main_menu_group, !incognito);
		menu.setGroupVisible(R.id.incognito_menu_group, incognito);
		// New tabs can't be opened once 25 tabs are open.
		boolean enabled = TabManager.getInstance().getTabCount() != 25;
		if (menu.findItem(R.id.menu_new_main_tab) != null)
		{
			menu.findItem(R.id.menu_new_main_tab).setEnabled(enabled);
		}
		if (menu.findItem(R.id.menu_new_incognito_tab) != null)
		{
			menu.findItem(R.id.menu_new_incognito_tab).setEnabled(enabled);
		}
		if (menu.findItem(R.id.menu_new_incognito_tab_group2) != null)
		{
			menu.findItem(R.id.menu_new_incognito_tab_group2).setEnabled(enabled);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.menu_tab_switcher, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// While paused, the selection is reported as handled (true), so nothing is started and
		// nothing is passed to the base class.
		if (this.paused)
		{
			return true;
		}

		switch (item.getItemId())
		{
			case android.R.id.home:
				this.onBackPressed();
				return true;

			case R.id.action_settings:
				Intent intent = new Intent(this, SettingsActivity.class);
				this.startActivity(intent);
				return true;

			case R.id.menu_new_main_tab:
				// Open new normal tab.
				this.startActivity(BrowserActivity.createNewTabIntent(this, MainActivity.class));
				this.finish();
				return true;

			case R.id.menu_new_incognito_tab:
			case R.id.menu_new_incognito_tab_group2:
				// Open new private tab.
				this.startActivity(BrowserActivity.createNewTabIntent(this, IncognitoActivity.class));
				this.finish();
				return true;

			case R.id.menu_close_all:
				// Clear all tabs.
				return this.fragment.closeAllTabs();

			// The incognito tabs are cleared with their cache kept, and the switcher then moves to
			// the normal page.
			case R.id.menu_close_all_incognito_tabs:
				this.fragment.clearTabs(true, false);
				this.fragment.setIncognito(false);
				return true;

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Ends the window of the second back press and redraws the current page.
	 */
	final void refreshPagerAdapter()
	{
		// Once the flag is cleared, the next back press with zero tabs shows the snackbar again
		// instead of leaving.
		this.exitPending = false;
		this.fragment.refreshTabs();
	}

	@Override
	public void onBackPressed()
	{
		// With no tabs open, a second back press within 3 seconds leaves the browser.
		if (TabManager.getInstance().getTabCount() == 0 && !this.exitPending)
		{
			Snackbar.make(this.mainContainer, this.getString(R.string.confirm_exit_msg), Snackbar.LENGTH_SHORT).show();

			this.exitPending = true;
			// Example with zero tabs: the first press shows the snackbar and sets exitPending, and
			// a second press before the flag is cleared goes to super.onBackPressed.
			new Handler().postDelayed(new TabSwitcherRefresher(this), 3000);
		}
		else
		{
			super.onBackPressed();
		}
	}
}
