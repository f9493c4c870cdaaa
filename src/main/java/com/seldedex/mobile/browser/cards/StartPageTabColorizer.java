/*
 * Supplies the tab strip's indicator color: every position gets the same indicator_color resource,
 * resolved against the controller's activity.
 */
package com.seldedex.mobile.browser.cards;

import android.support.v4.content.ContextCompat;

import com.seldedex.mobile.browser.utl.R;
import com.seldedex.mobile.browser.views.SlidingTabLayout;

final class StartPageTabColorizer implements SlidingTabLayout.TabColorizer {

    final StartPageTabsController controller;

    StartPageTabColorizer(StartPageTabsController startPageTabsController) {
        controller = startPageTabsController;
    }

    @Override
    public final int getIndicatorColor(int i) {
        // The position argument does not affect the result.
        return ContextCompat.getColor(controller.activity, R.color.indicator_color);
    }
}
