/*
 * SlidingTabLayout asks for an indicator color for each tab position; this ignores the position
 * and reads indicator_color from the activity's resources on every call.
 */
package com.seldedex.mobile.browser.settings;

import com.seldedex.mobile.browser.utl.R;
import com.seldedex.mobile.browser.views.SlidingTabLayout;

/**
 * Every settings page tab gets the same indicator color.
 */
final class SettingsTabColorizer implements SlidingTabLayout.TabColorizer {
    final SettingsActivity activity;

    SettingsTabColorizer(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getIndicatorColor(int position) {
        return activity.getResources().getColor(R.color.indicator_color);
    }
}
