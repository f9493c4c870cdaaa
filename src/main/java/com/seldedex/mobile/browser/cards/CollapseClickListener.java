/*
 * Collapse button handler for a link grid: it shrinks the grid back to its visible rows, shows the
 * expand button and hides itself.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;

final class CollapseClickListener implements View.OnClickListener {

    final LinkGridCard component;

    CollapseClickListener(LinkGridCard gridCard) {
        component = gridCard;
    }

    @Override
    public final void onClick(View view) {
        component.updateGridHeight();
        component.moreButton.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
    }
}
