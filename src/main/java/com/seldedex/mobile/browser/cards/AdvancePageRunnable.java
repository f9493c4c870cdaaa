/*
 * Run on the UI thread by the auto-scroll timer task, this moves the RSS pager one page forward
 * with animation, or stops auto-scrolling once the card is no longer shown.
 */
package com.seldedex.mobile.browser.cards;

final class AdvancePageRunnable implements Runnable {

	final RssPagerCard.AutoScrollTimerTask timerTask;
	final RssPagerCard card;
	
    AdvancePageRunnable(RssPagerCard.AutoScrollTimerTask timerTask, RssPagerCard card) {
		this.timerTask = timerTask;
		this.card = card;
	}

	@Override
    public void run() {
		if (!card.isShown()) {
			card.stopAutoScroll();
		} else {
			int index = card.viewPager.getCurrentItem();
			card.viewPager.setCurrentItem(index + 1, true);
		}
	}
}
