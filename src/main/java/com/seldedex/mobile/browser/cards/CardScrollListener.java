/*
 * Forwards every scroll change in the view tree to the native ad card, so it can re-check which
 * ads are on screen.
 */
package com.seldedex.mobile.browser.cards;

import android.view.ViewTreeObserver;

final class CardScrollListener implements
		ViewTreeObserver.OnScrollChangedListener {

	final NativeAdCardView owner;

	CardScrollListener(final NativeAdCardView component) {
		this.owner = component;
	}

	@Override
	public void onScrollChanged() {
		owner.checkVisibleAds();
	}
}
