/*
 * Gives the sliding tab strip the same indicator color from resources for every tab, whatever the
 * position.
 */
package com.seldedex.mobile.browser.tabs;

import com.seldedex.mobile.browser.utl.R;
import com.seldedex.mobile.browser.views.SlidingTabLayout;

final class IndicatorColorProvider implements SlidingTabLayout.TabColorizer {
    final TabSwitcherFragment fragment;

    IndicatorColorProvider(TabSwitcherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final int getIndicatorColor(int position) {
        // The color is resolved on each call, so the fragment must be attached to reach its
        // resources.
        return this.fragment.getResources().getColor(R.color.indicator_color);
    }
}
