package com.seldedex.mobile.browser;

import android.view.View;

/**
 * Decline on the consent page leaves the app.
 */
final class ConsentDeclineClickListener implements View.OnClickListener {
    final MainActivity activity;

    ConsentDeclineClickListener(MainActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View v) {
        // Finishing without storing consentAccepted leaves the consent unrecorded.
        activity.finish();
    }
}
