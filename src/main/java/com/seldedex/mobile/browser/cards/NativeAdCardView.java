/*
 * Shows a card of up to maxAds native ads inside a scrolling page, and reports each ad's
 * impression once at least half of it is visible. Ads arrive through onAdLoaded into the
 * container. onScroll shows or hides the card and reloads all ads when the refresh interval has
 * passed, and a scroll listener plus a posted runnable call checkVisibleAds. That method walks the
 * children, and trackImpression posts an ImpressionRunnable that re-checks visibility a second
 * later before reporting. Subclasses change the layout, the visibility rule and which views are
 * checked through the protected hooks.
 */
package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldedex.mobile.browser.ads.AdLoader;
import com.seldedex.mobile.browser.analytics.AdStepReporter;
import com.seldedex.android.support.logging.NetworkUtils;
import com.seldedex.mobile.browser.util.BrowserUtils;
import com.seldedex.mobile.browser.utl.R;
import com.mopub.nativeads.MoPubNativeAdLoadedListener;
import com.mopub.nativeads.MoPubStreamAdPlacer;

import java.util.HashMap;

public class NativeAdCardView extends LinearLayout implements
		SpeedDialComponent, MoPubNativeAdLoadedListener {

	private int refreshInterval;
	private String adUnitId;
	private String adUnitName;
	protected MoPubStreamAdPlacer adPlacer;
	protected AdLoader adLoader;
	protected int adCount; // current count of ads loaded
	private long lastRefreshTime; // ms of last refresh
	private boolean needsReset = false; // flag indiciating if reset needed
	protected boolean visible; // indicates if component is currently visible on
																	// screen
	private CardView cardView;

	private int layoutRes; // layout of the card
	private int cardId; // R.id of view
	private int itemLayoutRes; // layout of item inside card
	protected ViewGroup container;
	private ScrollView scrollView;
	protected boolean hidden;
	protected int maxAds;
	protected boolean[] impressionTracked;

	// set an OnScrollChangedListener to call back to checkVisibleAds()
	ViewTreeObserver viewTreeObserver;
	ViewTreeObserver.OnScrollChangedListener scrollListener;

	AdStepReporter tracker;

	protected HashMap<String, Integer> getCustomAttrMap() {
		return null;
	}

	/**
	 * -1 tells the view binder that the item layout has no main image view. SpeedDialPagerView
	 * supplies one.
	 */
	protected int getMainImageId() {
		return -1;
	}

	public NativeAdCardView(Context ctx, Bundle bundle, ScrollView scrollView,
			int layoutRes, int itemRes, int cardId) {
		super(ctx);
		// With a null bundle the card stays uninflated and every field keeps its default.
		if (bundle != null) {
			adUnitId = bundle.getString("adUnitId");
			adUnitName = bundle.getString("adUnitName");
			maxAds = bundle.getInt("maxAds");
			refreshInterval = bundle.getInt("refreshInterval");
			this.layoutRes = layoutRes;
			this.cardId = cardId;
			this.itemLayoutRes = itemRes;

			LayoutInflater.from(ctx).inflate(this.layoutRes, this);
			cardView = (CardView) findViewById(this.cardId);
			adLoader = new AdLoader(ctx, adUnitId, adUnitName, maxAds, this);
			tracker = adLoader.tracker;
			adLoader.configureViewBinder(this.itemLayoutRes,
					R.id.native_title, R.id.native_text,
					R.id.native_cta, getMainImageId(),
					R.id.native_icon_image, R.id.native_privacy_icon,
					getCustomAttrMap());
			initAds();
			// The card starts hidden, and onScroll makes it visible.
			setVisibility(View.GONE);
			viewTreeObserver = getViewTreeObserver();
			// Holds one flag per ad slot, so positions passed to trackImpression and onAdLoaded
			// must be below maxAds.
			impressionTracked = new boolean[maxAds];
			this.scrollView = scrollView;
		}
	}

	protected void initAds() {
		adPlacer = adLoader.getAdPlacer();
		scrollListener = new CardScrollListener(this);
		viewTreeObserver = getViewTreeObserver();
		viewTreeObserver.addOnScrollChangedListener(scrollListener);
	}

	protected void refreshLayout() {
		requestLayout();
	}

	protected boolean shouldShow() {
		return !hidden;
	}

	protected void checkVisibleAds() {
		if (container != null) {
			final int numChildren = container.getChildCount();
			for (int i = 0; i < numChildren; i++) {
				final View v = container.getChildAt(i);
				trackImpression(v, i);
			}
		}
	}

	/**
	 * Track the impression of the 'index' ad only if it is part of the visible
	 * region
	 * 
	 * @param view
	 * @param position
	 */
	protected final void trackImpression(final View view, final int position) {
		// Visibility is checked now and again in the runnable after 1000 ms, so an ad must stay
		// visible for a second to count.
		if (view != null && !impressionTracked[position] && adCount > 0 && isViewVisible(view)) {
			// check and track impression if required
			new Handler().postDelayed(new ImpressionRunnable(this, view, position), 1000);
		}
	}

	final boolean isViewVisible(final View view) {
		if (view != null && view.getVisibility() == View.VISIBLE && visible) {
			final Rect scrollBounds = new Rect();
			scrollView.getHitRect(scrollBounds);
			// getLocalVisibleRect overwrites scrollBounds with the visible part of the view, in
			// the view's own coordinates.
			if (view.getLocalVisibleRect(scrollBounds)) {
				// Comparing shown area times 100 with full area times 50 tests for at least half
				// visible without dividing. For example, a 200x100 view needs 10000 pixels shown:
				// 10000*100 = 1000000 equals 20000*50. Long arithmetic keeps large areas from
				// overflowing.
				final long shown = (long) scrollBounds.height() * scrollBounds.width()
						* 100L;
				final long requiredAmount = (long) view.getHeight()
						* view.getWidth() * 50L;
				return (shown >= requiredAmount);
			}
		}
		return false;
	}

	protected final void registerViews(View v) {
		adLoader.bindTouchListener(v, R.id.native_title);
		adLoader.bindTouchListener(v, R.id.native_text);
		adLoader.bindTouchListener(v, R.id.native_cta);
		adLoader.bindTouchListener(v, R.id.native_icon_image);
		adLoader.bindTouchListener(v, R.id.native_main_image);
	}

	protected ViewGroup getContainer() {
		return container;
	}

	@Override
	public void onAdLoaded(int position) {
		final View adView = adPlacer.getAdView(position, null, getContainer());
		if (adView != null && container != null) {
			// The first ad after a reload clears the old ads and restarts the count.
			if (needsReset) {
				container.removeAllViews();
				onScroll(0);
				needsReset = false;
				adCount = 0;
			}
			if (container.getChildAt(position) != null) {
				// Remove old ad if at same position
				container.removeViewAt(position);
			}
			container.addView(adView, position);
			// set tracking impression to false so that next time view is shown
			// it is tracked
			impressionTracked[position] = false;
			final TextView tv = (TextView) adView
					.findViewById(R.id.native_text);
			if (tv != null) {
				if (TextUtils.isEmpty(tv.getText())) {
					tv.setVisibility(View.GONE);
				} else {
					tv.setVisibility(View.VISIBLE);
				}
			}
			registerViews(adView);
		}
		// Counted even when no view could be added.
		adCount++;
		refreshLayout();
		// Calling onScroll(0) re-evaluates visibility and schedules a visibility check that
		// includes the new ad.
		onScroll(0);
	}

	@Override
	public void onAdRemoved(int position) {
		adCount--;
		refreshLayout();
	}

	@Override
	public final void onScroll(int deltaY) {
		if (shouldShow()) {
			setVisibility(View.VISIBLE);
			post(new VisibleAdsRunnable(this));
		} else {
			setVisibility(View.GONE);
		}

		// For example, deltaY 3 forces a reload, while deltaY 2 reloads only if more than
		// refreshInterval ms have passed. The first call always qualifies, because lastRefreshTime
		// starts at 0.
		if (((deltaY & 1) == 1)
				|| (System.currentTimeMillis() - lastRefreshTime > refreshInterval)) {
			// reload when the lowest bit of deltaY is set or the refresh
			// interval has passed, and only if internet is available
			if (NetworkUtils.isNetworkAvailable(getContext())) {
				adLoader.loadAds(); // reset all ads
				// Marks that the next onAdLoaded must clear the container before adding.
				needsReset = true;
				lastRefreshTime = System.currentTimeMillis();
				// make sure scroll listener is set; remove it first so it is
				// never registered twice
				viewTreeObserver = getViewTreeObserver();
				viewTreeObserver.removeOnScrollChangedListener(scrollListener);
				viewTreeObserver.addOnScrollChangedListener(scrollListener);
			}
		}
	}

	@Override
	public final void setActive(boolean visible) {
		// Only records the flag. isViewVisible reads it before counting any impression.
		this.visible = visible;
	}

	@Override
	public final void relayoutIfCentered() {
		refreshLayout();
	}

	@Override
	public CardView getCardView() {
		return cardView;
	}

	@Override
	public final void resumeComponent() {
		hidden = false;
	}

	@Override
	public final void pauseComponent() {
		// A hidden card reports shouldShow as false, so the next onScroll hides it.
		hidden = true;
		BrowserUtils.releaseCard(this);
	}
}
