/*
 * Loads one native ad for an interstitial record and builds the interstitial view from it. The
 * constructor sets up an AdLoader with a single slot and the interstitial layout. When the ad
 * arrives, onAdLoaded binds the view and wires the continue, opt-out and install handlers. getView
 * hands the view out and shows the opt-out link only once the record has been shown at least the
 * manager's opt-out threshold times.
 */
package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.seldedex.mobile.browser.ads.AdLoader;
import com.seldedex.mobile.browser.analytics.AdStepReporter;
import com.seldedex.mobile.browser.utl.R;
import com.mopub.nativeads.MoPubNativeAdLoadedListener;
import com.mopub.nativeads.MoPubStreamAdPlacer;

public class InterstitialAdView implements MoPubNativeAdLoadedListener {

	static final String TAG = InterstitialAdView.class.getSimpleName();

	private final Context appContext;
	private final ViewGroup container;
	private final MoPubStreamAdPlacer adPlacer;
	private View adView;

	public final InterstitialManager.InterstitialRecord record;

	final AdStepReporter tracker;

	public InterstitialAdView(Context ctx, InterstitialManager.InterstitialRecord rec) {
		this(ctx, rec, null);
	}

	private InterstitialAdView(Context ctx, InterstitialManager.InterstitialRecord rec,
			ViewGroup parent) {
		// Holds the application context, which is used only to look up the InterstitialManager
		// singleton.
		appContext = ctx.getApplicationContext();
		record = rec;
		container = null;
		// Asks for one ad. The tracker comes from this loader, so every step the listeners report
		// goes through it.
		AdLoader adLoader = new AdLoader(ctx, record.adUnitId, record.adUnitName, 1, this);
		tracker = adLoader.tracker;
		adLoader.configureViewBinder(
				R.layout.interstitial_mopub,
				R.id.app_name,
				R.id.app_description,
				-1, // no cta button id in layout 
				R.id.app_image,
				R.id.app_icon,
				-1, // no privacy icon in layout
				null);
		adPlacer = adLoader.getAdPlacer();
		adLoader.loadAds();
	}

	/**
	 * Returns null until an ad has been bound. forceRefresh rebinds from the ad placer first.
	 */
	public final View getView(boolean forceRefresh) {
		if (forceRefresh) {
			bindAdView();
		}
		
		if (adView != null) {
			// optout link
			final InterstitialManager intrstMgr = InterstitialManager.getInstance(appContext);
			// A null record never allows opt-out. For example, with a threshold of 3 the link
			// appears from the third show on, when showCount is 3.
			final boolean shouldAllowOptOut = this.record != null ? this.record.showCount >= intrstMgr.optOutThreshold : false;
			adView.findViewById(R.id.app_action_optout).setVisibility(shouldAllowOptOut ? View.VISIBLE : View.GONE);
		}
		return adView;
	}

	private void bindAdView() {
		// Position 0 is the only slot, because the loader was created for one ad.
		adView = adPlacer.getAdView(0, null, container);
		if (adView != null) {
			
			final View.OnClickListener clickListener = new ContinueClickListener(this);
			adView.findViewById(R.id.app_action_continue)
					.setOnClickListener(clickListener);
			// optout
			final View.OnClickListener optoutListener = new OptOutClickListener(this);
			adView.findViewById(R.id.app_action_optout)
					.setOnClickListener(optoutListener);

			// report click
			View.OnTouchListener onTouch = new InstallTouchListener(this);
			adView.findViewById(R.id.app_action_install).setOnTouchListener(onTouch);
			
			// clear click listeners on the remaining parts
			adView.findViewById(R.id.app_main_layout).setOnClickListener(null);
			adView.findViewById(R.id.app_content_layout).setOnClickListener(null);
			adView.findViewById(R.id.app_promoted).setOnClickListener(null);
			adView.findViewById(R.id.app_name).setOnClickListener(null);
			adView.findViewById(R.id.app_image).setOnClickListener(null);
			adView.findViewById(R.id.app_description).setOnClickListener(null);
			adView.findViewById(R.id.app_icon).setOnClickListener(null);
			adView.findViewById(R.id.app_button_container).setOnClickListener(null);
		}
	}

	@Override
	public void onAdRemoved(int arg0) {
		// do nothing
	}

	@Override
	public void onAdLoaded(int arg0) {
		bindAdView();
	}
}
