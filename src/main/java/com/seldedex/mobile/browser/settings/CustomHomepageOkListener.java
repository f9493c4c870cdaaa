/*
 * OK handler of the custom homepage dialog. It trims the typed text and, if anything is left,
 * writes it to the fragment's field, the stored settings and the visible label.
 */
package com.seldedex.mobile.browser.settings;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Stores the typed address as the custom homepage (choice 3); an empty address is not saved.
 */
final class CustomHomepageOkListener implements DialogInterface.OnClickListener {

    final GeneralSettingsFragment fragment;
    final EditText input;

    CustomHomepageOkListener(GeneralSettingsFragment fragment, EditText input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        String url = input.getText().toString().trim();
        // Input of only whitespace trims to nothing, so the previous homepage and its index stay
        // as they were.
        if (url.length() == 0) {
            return;
        }
        fragment.homepageUrl = url;
        fragment.settings.putString("home", url);
        fragment.settings.putInt("homepageIndex", 3);
        fragment.homepageLabel.setText(url);
    }
}
