/*
 * Shows the general settings screen. onCreateView reads the current values from the shared
 * BrowserSettings instance, writes them into labels and check boxes, and attaches one listener per
 * row. The listeners in this package keep a reference to the fragment and use its package-private
 * fields directly: they read settings and rewrite the labels after a dialog choice. The
 * index-to-label helpers are shared with those dialogs, so a radio position, the stored index and
 * the shown text stay in step. Fields set here are valid only after onCreateView has run.
 */
package com.seldedex.mobile.browser.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldedex.android.support.logging.AppInfo;
import com.seldedex.mobile.browser.utils.DialogHelper;
import com.seldedex.mobile.browser.settings2.BrowserSettings;
import com.seldedex.mobile.browser.tabs.TabList;
import com.seldedex.mobile.browser.tabs.TabManager;
import com.seldedex.mobile.browser.utl.R;

public final class GeneralSettingsFragment extends Fragment {

	/**
	 * Set in onCreateView; every listener that stores a choice goes through this instance.
	 */
	BrowserSettings settings;

	TextView searchEngineLabel;
	TextView agentLabel;
	TextView homepageLabel;
	TextView downloadLabel;

	/**
	 * Relative path under AppInfo.storageRoot, as read from settings; the label shows the two
	 * joined.
	 */
	String downloadPath;

	/**
	 * Cached stored user agent choice, 0 to 3; UserAgentClickListener refreshes it before building
	 * its dialog.
	 */
	int userAgentIndex;
	int textSizeIndex;
	String homepageUrl;

	CheckBox immersiveModeBox;
	CheckBox wideViewPortBox;
	CheckBox overViewBox;

	private View rootView;

	/**
	 * Maps a stored search engine index to its display text. Positions 0 to 3 match the four radio
	 * buttons of the search engine dialog, and any other index gives null.
	 */
	final String getSearchEngineName(int index) {
		String searchEngineName = null;
		switch (index) {
		case 0: {
			searchEngineName = getResources().getString(R.string.agent_default);
			break;
		}
		case 1: {
			searchEngineName = "Google";
			break;
		}
		case 2: {
			searchEngineName = "Bing";
			break;
		}
		case 3: {
			searchEngineName = "Yahoo";
			break;
		}
		}
		return searchEngineName;
	}

	/**
	 * Builds the four labels on each call and returns the one at index, or null outside 0 to 3;
	 * index 3 is the choice that shows the custom agent field.
	 */
	final String getUserAgentLabel(int index) {
		String agentArray[] = {
				getString(R.string.agent_default),
				getString(R.string.agent_desktop),
				getString(R.string.agent_mobile),
				getString(R.string.agent_custom)};
		return (index >= 0) && (index < 4) ? agentArray[index] : null;
	}

	/**
	 * Same pattern as the user agent labels, for the homepage choices; null outside 0 to 3.
	 */
	final String getHomepageLabel(int index) {
		String homepageArray[] = {
				getString(R.string.home_default),
				getString(R.string.home_current),
				getString(R.string.home_blank),
				getString(R.string.home_custom)};
		return (index >= 0) && (index < 4) ? homepageArray[index] : null;
	}

	/**
	 * Shows the custom homepage dialog, only while the fragment is added; otherwise it does
	 * nothing.
	 */
	final void showCustomHomepageDialog() {
		if (isAdded()) {
			Activity activity = getActivity();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(getResources().getString(R.string.title_custom_homepage));
			View layout = activity.getLayoutInflater().inflate(
					R.layout.general_settings_custom_homepage, null);
			builder.setView(layout);
			EditText homepageInput = (EditText) layout
					.findViewById(R.id.custom_homepage);
			// Also refreshes the cached homepageUrl from settings each time the dialog opens.
			homepageUrl = settings.getHomePage();
			// "about:" pages are not shown as a custom address
			if (homepageUrl != null && !homepageUrl.startsWith("about:")) {
				homepageInput.setText(homepageUrl);
			} else {
				// Used both when no page is stored and when the stored page is an about: page.
				homepageInput.setText("http://home.example");
			}
			builder.setPositiveButton(getResources().getString(R.string.action_ok),
					new CustomHomepageOkListener(this, homepageInput));
			AlertDialog homepageDialog = builder.create();
			homepageDialog.show();
			DialogHelper.DialogStyler.styleDialog(activity, homepageDialog);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Must run first: every label and listener below reads from settings.
		settings = BrowserSettings.getInstance(getActivity().getApplicationContext());
		rootView = inflater.inflate(R.layout.general_settings, container, false);

		searchEngineLabel = (TextView) rootView.findViewById(R.id.searchText);
		searchEngineLabel.setText(getSearchEngineName(settings.getSearchEngine()));

		agentLabel = (TextView) rootView.findViewById(R.id.agentText);
		homepageLabel = (TextView) rootView.findViewById(R.id.homepageText);
		downloadLabel = (TextView) rootView.findViewById(R.id.downloadText);
		userAgentIndex = settings.getUserAgentChoice();
		textSizeIndex = settings.getTextSize();
		homepageUrl = settings.getHomePage();
		downloadPath = settings.getDownloadDirectory();

		agentLabel.setText(getUserAgentLabel(userAgentIndex));
		// Example: a storage root of /sdcard and a stored path of Download show as
		// /sdcard/Download.
		downloadLabel.setText(AppInfo.storageRoot + "/"
				+ downloadPath);
		// A null homepage shows the blank-page label instead of empty text.
		homepageLabel.setText(homepageUrl == null ? getResources().getString(
				R.string.home_blank) : homepageUrl);

		RelativeLayout layoutUserAgent = (RelativeLayout) rootView
				.findViewById(R.id.layoutUserAgent);
		RelativeLayout layoutDownloadLocation = (RelativeLayout) rootView
				.findViewById(R.id.layoutDownload);
		RelativeLayout layoutHomepage = (RelativeLayout) rootView
				.findViewById(R.id.layoutHomepage);

		// A "never" setting, in any letter case, hides the homepage row; its listener is still
		// attached below.
		if (settings.getUseHomepage().equalsIgnoreCase("never")) {
			layoutHomepage.setVisibility(View.GONE);
		}

		layoutUserAgent.setOnClickListener(new UserAgentClickListener(this));

		layoutDownloadLocation
				.setOnClickListener(new DownloadLocationClickListener(this));

		// Fetched once when the view is built and handed to HomepageClickListener.
		TabList tablist = TabManager.getInstance().getTabList(false);

		layoutHomepage.setOnClickListener(new HomepageClickListener(this,
				tablist));
		RelativeLayout layoutSearchEngine = (RelativeLayout) rootView
				.findViewById(R.id.layoutSearch);

		layoutSearchEngine
				.setOnClickListener(new SearchEngineClickListener(this));

		RelativeLayout rImmersiveMode = (RelativeLayout) rootView.findViewById(R.id.rImmersiveMode);
		RelativeLayout rWideViewPort = (RelativeLayout) rootView.findViewById(R.id.rWideViewPort);
		RelativeLayout rOverView = (RelativeLayout) rootView.findViewById(R.id.rOverView);
		RelativeLayout rTextSize = (RelativeLayout) rootView.findViewById(R.id.rTextSize);
	
		immersiveModeBox = ((CheckBox) this.rootView.findViewById(R.id.cbImmersiveMode));
		wideViewPortBox = ((CheckBox) this.rootView.findViewById(R.id.cbWideViewPort));
		overViewBox = ((CheckBox) this.rootView.findViewById(R.id.cbOverView));
	
		// The boxes are set before their change listeners are attached below, so filling them from
		// settings does not write the same values back.
		this.immersiveModeBox.setChecked(this.settings.isImmersiveMode());
		this.wideViewPortBox.setChecked(this.settings.isWideViewport());
		this.overViewBox.setChecked(this.settings.isOverviewMode());
		
		// These row listeners are separate from the box listeners attached below; the box
		// listeners are what store each change.
		rImmersiveMode.setOnClickListener(new ImmersiveModeRowListener(this));
		rWideViewPort.setOnClickListener(new WideViewPortRowListener(this));
		rOverView.setOnClickListener(new OverViewRowListener(this));
		rTextSize.setOnClickListener(new TextSizeRowListener(this));
		
		this.immersiveModeBox.setOnCheckedChangeListener(new ImmersiveModeCheckListener(this));
		this.wideViewPortBox.setOnCheckedChangeListener(new WideViewPortCheckListener(this));
		this.overViewBox.setOnCheckedChangeListener(new OverViewCheckListener(this));
		
		RelativeLayout layoutAbout = (RelativeLayout) rootView.findViewById(R.id.layoutAbout);
		// The about row opens its dialog through AboutClickListener, which checks isAdded itself.
		layoutAbout.setOnClickListener(new AboutClickListener(this));

		return this.rootView;

	}
}
