/*
 * Posted by onScroll, so that checkVisibleAds runs later from the view's message queue.
 */
package com.seldedex.mobile.browser.cards;

final class VisibleAdsRunnable implements Runnable {
	final NativeAdCardView owner;

	VisibleAdsRunnable(final NativeAdCardView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.checkVisibleAds();
	}
}
