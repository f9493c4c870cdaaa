/*
 * Shows the native ads as swipeable pages in a ViewPager instead of a list. The adapter has maxAds
 * + 2 pages: page 0 repeats the last ad and page maxAds + 1 repeats the first, so a page listener
 * can wrap around at either end. Impressions are checked only for the current page, mapped back to
 * its ad index. The card is shown only once at least one ad has loaded.
 */
package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.seldedex.mobile.browser.utl.R;

import java.util.HashMap;

public final class SpeedDialPagerView extends NativeAdCardView {
	ViewPager pager;
	private PagerAdapter adapter;
	/**
	 * The views of the pages the pager holds now, keyed by page position.
	 */
	private HashMap<Integer, View> adViews = new HashMap<Integer, View>();

	public SpeedDialPagerView(Context ctx, Bundle bundle, ScrollView scrollView) {
		super(ctx, bundle, scrollView, R.layout.speed_dial_mopub,
				R.layout.speed_dial_mopub_item, R.id.speed_dial_card);
		// Cleared so that the base class's container paths do nothing. The ads live in the pager
		// instead.
		container = null;
	}

	@Override
	protected final int getMainImageId() {
		return R.id.native_main_image;
	}

	@Override
	protected final void initAds() {
		super.initAds();
		pager = (ViewPager) findViewById(R.id.ads_viewpager);
		adapter = new SpeedDialPagerAdapter(getContext());
		pager.setAdapter(adapter);
		pager.setCurrentItem(1); // first real page; page 0 is the wrap-around copy
	}

	@Override
	protected final void checkVisibleAds() {
		if (!adViews.isEmpty()) {
			final int item = pager.getCurrentItem();
			// Maps a page to its ad. For example, with maxAds 3, page 0 is ad 2, pages 1 to 3 are
			// ads 0 to 2, and page 4 is ad 0.
			final int index = (item == 0) ? (maxAds - 1) : item == (maxAds + 1) ? 0
					: item - 1;
			// adViews holds the pager's current pages by position; the page of item may be gone.
			if (adViews.containsKey(item)) {
				trackImpression(adViews.get(item), index);
			}
		}
	}

	@Override
	public final void refreshLayout() {
		pager.invalidate();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final boolean shouldShow() {
		// Unlike the base card, this card stays hidden until an ad has loaded.
		return adCount > 0 && !hidden;
	}

	public final class SpeedDialPagerAdapter extends
			PagerAdapter {
		final SpeedDialPagerView pagerView = SpeedDialPagerView.this;
		private final Context context;
		/**
		 * Computed when the adapter is built, after the base constructor has set maxAds.
		 */
		private final int count = maxAds + 2;

		public SpeedDialPagerAdapter(Context ctx) {
			context = ctx;
			// The pager must already be assigned, which initAds does before building the adapter.
			pager.addOnPageChangeListener(new PagerLoopListener(this, SpeedDialPagerView.this));
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			if (position == 0) {
				view = adPlacer.getAdView(maxAds - 1, null, container);
			} else if (position == maxAds + 1) {
				view = adPlacer.getAdView(0, null, container);
			} else {
				view = adPlacer.getAdView(position - 1, null, container);
			}
			if (view != null) {
				container.addView(view);
				// Recorded so that checkVisibleAds can find the current page's view. destroyItem
				// removes it again.
				adViews.put(position, view);
				registerViews(view);
				ImageView im = (ImageView) view.findViewById(R.id.native_privacy_icon);
				// Hides the privacy icon when the ad supplied no image for it.
				if (im != null && im.getDrawable() == null) {
					im.setVisibility(View.GONE);
				}
				final LinearLayout dotIndicatorView = (LinearLayout) view
						.findViewById(R.id.dotIndicatorHolder);
				if (dotIndicatorView != null) {
					final int index = (position == 0) ? (maxAds - 1) :
						position == (maxAds + 1) ? 0
							: position - 1;
					// Adds one dot per ad and selects the dot for this page's ad index. Wrap pages
					// select the same dot as the ad they copy.
					for (int i = 0; i < SpeedDialPagerView.this.maxAds; i++) {
						final ImageView dot = (ImageView) LayoutInflater
								.from(context).inflate(R.layout.dot_indicator,
										dotIndicatorView, false);
						dot.setSelected(i == index);
						dotIndicatorView.addView(dot);
					}
				}
			}
			return view;
		}

		@Override
		public final int getCount() {
			return count;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			adViews.remove(position);
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public final int getItemPosition(Object object) {
			// Makes the pager recreate every page when notified of changes.
			return POSITION_NONE;
		}

		@Override
		public final CharSequence getPageTitle(int position) {
			return null;
		}
	}

}
