/*
 * Shows a web page of suggested apps in a tab, with a loading text and a no-internet text as
 * alternatives. Two WebViews work together: the content view loads the tab's URL, and its client
 * hands every link tap to the click helper, whose client routes it to the activity. setState
 * switches between -1 (no internet), 0 (loading) and 1 (loaded), and once the state is 1 it never
 * changes again. The tab controller reloads the page through onShown, onScrollPosition and
 * onTabDetached.
 */
package com.seldedex.mobile.browser.cards;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.seldedex.android.support.logging.NetworkUtils;
import com.seldedex.mobile.browser.utl.R;

@SuppressLint("SetJavaScriptEnabled")
public class SuggestedAppsFragment extends Fragment implements
		StartPageTabsController.TabFragment {

	static final String TAG = SuggestedAppsFragment.class.getSimpleName();

	private FrameLayout wallLayout;
	private TextView loadingText;
	private TextView noInternetText;
	private int state;
	private WebView contentView;
	WebView clickHelper;

	/**
	 * A static entry point, so the WebView clients can change the state.
	 */
	static void applyState(SuggestedAppsFragment fragment, int state) {
		fragment.setState(state);
	}

	/**
	 * The url and tabName arguments are read later, so the arguments must carry both.
	 */
	public static SuggestedAppsFragment newInstance(String url, String tabName) {
		SuggestedAppsFragment fragment = new SuggestedAppsFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("tabName", tabName);
		fragment.setArguments(args);
		return fragment;
	}

	private void loadUrl(String url) {
		// Without a network, the page is not requested at all.
		if (contentView != null
				&& NetworkUtils.isNetworkAvailable(getActivity())) {
			contentView.loadUrl(url);
		} else {
			setState(-1); 
		}
	}

	private void setState(int state) {
		// The state starts at 0. For example, from 0 a call with 1 shows the page, and later calls
		// with -1 are ignored, so a later error cannot hide loaded content.
		if (this.state != 1) {
			// once content is loaded the state no longer changes
			switch (state) {
			case -1:// no internet
				loadingText.setVisibility(View.GONE);
				contentView.setVisibility(View.GONE);
				noInternetText.setVisibility(View.VISIBLE);
				break;
			case 0:// loading
				loadingText.setVisibility(View.VISIBLE);
				contentView.setVisibility(View.GONE);
				noInternetText.setVisibility(View.GONE);
				break;
			case 1:// loaded
				loadingText.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
				noInternetText.setVisibility(View.GONE);
				break;
			}
			this.state = state;
		}
	}

	@Override
	public final void onShown() {
		// Retries the load only if the last attempt found no network.
		if (state == -1) {
			onScrollPosition(0);
		}
	}

	@Override
	public final void onScrollPosition(int position) {
		loadUrl(getArguments().getString("url"));
	}

	@Override
	public final void setActive(boolean active) {
		// do nothing
	}

	@Override
	public final void onTabDetached() {
		onScrollPosition(0);// reinitialize data
		// Applies the horizontal card margin as padding when the tab is detached.
		int padding = (int) getResources().getDimension(R.dimen.speeddial_card_margin_horizontal);
		wallLayout.setPadding(padding, 0, padding, 0);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		View view = inflater.inflate(R.layout.suggested_app_wall, container,
				false);
		wallLayout = (FrameLayout) view.findViewById(R.id.app_wall_layout);
		loadingText = (TextView) view
				.findViewById(R.id.suggested_app_loading);
		noInternetText = (TextView) view
				.findViewById(R.id.suggested_app_no_internet);
		
		// clickHelper
		clickHelper = (WebView) view.findViewById(R.id.app_click_helper);
		clickHelper.getSettings().setJavaScriptEnabled(true);
		// The cache is cleared on each view creation, so the pages are fetched again.
		clickHelper.clearCache(true);
		clickHelper.setWebChromeClient(new WebChromeClient());
		clickHelper.setWebViewClient(new ActivityWebViewClient(this, activity));
		//content webview
		contentView = (WebView) view
				.findViewById(R.id.suggested_app_web_view);
		contentView.clearCache(true);
		contentView.getSettings().setJavaScriptEnabled(true); // enabled
																		// javascript
		contentView.setWebChromeClient(new WebChromeClient());
		contentView.setWebViewClient(new ContentWebViewClient(this));
		// default url
		loadUrl(getArguments().getString("url"));
		// loadUrl already sets -1 when offline, so this repeats it and leaves the state unchanged.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			setState(-1);
		}

		return view;
	}
}
