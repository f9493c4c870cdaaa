/*
 * Handles taps on the RSS card's back-to-first button by jumping to page 1, where the first item
 * sits.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;

final class BackToFirstClickListener implements View.OnClickListener {
    final RssPagerCard card;

    BackToFirstClickListener(RssPagerCard card) {
        this.card = card;
    }

    @Override
    public final void onClick(View v) {
        // Marking a user scroll makes the next auto-scroll tick skip its advance.
        card.userScrolled = true;
        card.viewPager.setCurrentItem(1);
    }
}
