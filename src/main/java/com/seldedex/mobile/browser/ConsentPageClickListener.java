package com.seldedex.mobile.browser;

import android.view.View;

/**
 * Swallows taps on the consent page, so nothing beneath it reacts.
 */
final class ConsentPageClickListener implements View.OnClickListener {
    final MainActivity activity;

    ConsentPageClickListener(MainActivity activity) { this.activity = activity; }

    /**
     * Empty on purpose: the page, being clickable, consumes the tap itself.
     */
    @Override
    public final void onClick(View v) {
    }
}
