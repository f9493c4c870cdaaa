/*
 * Handles a tap on the consent page's accept button in a fixed order: the consent preference is
 * stored first, then the page is swapped for the main layout, the keyboard mode is reset and the
 * options menu is rebuilt, and only then is MainActivity's pending intent handled.
 */
package com.seldedex.mobile.browser;

import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Accept on the consent page: remembers the consent, uncovers the browser and runs what the
 * launch intent asked for.
 */
final class ConsentAcceptClickListener implements View.OnClickListener {
    final MainActivity activity;
    final View consentPage;
    final FrameLayout mainLayout;

    ConsentAcceptClickListener(MainActivity activity, View consentPage, FrameLayout mainLayout) {
        this.activity = activity;
        this.consentPage = consentPage;
        this.mainLayout = mainLayout;
    }

    @Override
    public final void onClick(View v) {
        activity.preferenceManager.putBoolean("consentAccepted", true);
        consentPage.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        // Sets the soft input mode back to unspecified, dropping whichever mode the window held
        // while the consent page covered it.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        activity.invalidateOptionsMenu();
        activity.handlePendingIntent();
    }
}
