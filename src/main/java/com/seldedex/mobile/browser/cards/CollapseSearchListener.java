/*
 * Click handler for the speed dial root view that collapses each search box card the fragment has
 * built.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;

import java.util.Iterator;

final class CollapseSearchListener implements View.OnClickListener { final SpeedDialFragment fragment;

    CollapseSearchListener(SpeedDialFragment
                                   paramSpeedDialFragment) {
        fragment =
                paramSpeedDialFragment;
    }

    public final void onClick(View paramView) {
        Iterator localIterator = fragment.items.iterator();
        while (localIterator.hasNext()) {
            SpeedDialItem localSpeedDialItem = (SpeedDialItem) localIterator.next();
            // The type match ignores case, and a null component means no card was built for the
            // item, for example when the search box is switched off.
            if (("searchbox".equalsIgnoreCase(localSpeedDialItem.type)) && (localSpeedDialItem.component != null)) {
                ((SearchBoxCard) localSpeedDialItem.component).collapse();
            }
        }
    }
}
