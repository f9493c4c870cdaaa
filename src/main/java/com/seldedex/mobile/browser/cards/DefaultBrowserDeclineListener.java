/*
 * Handles the decline button of the default-browser prompt. It records usage value 2, hides the
 * prompt and stores showDefaultBrowserPrompt as false, which the fragment checks before building
 * the prompt again.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;

import com.seldedex.mobile.browser.utl.R;

final class DefaultBrowserDeclineListener implements View.OnClickListener { final SpeedDialFragment
        fragment;

    DefaultBrowserDeclineListener(SpeedDialFragment
                                          paramSpeedDialFragment) {
        fragment =
                paramSpeedDialFragment;
    }

    public final void onClick(View paramView) {
        fragment.analytics.putUsage("defBrUserAction", 2);
        fragment.componentsContainer.findViewById(R.id.speed_dial_def_browser_prompt).setVisibility(View.GONE);
        fragment.settings.putBoolean("showDefaultBrowserPrompt", false);
    }
}
