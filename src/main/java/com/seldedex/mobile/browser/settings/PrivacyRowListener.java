package com.seldedex.mobile.browser.settings;

import android.view.View;
import android.widget.CheckBox;

/**
 * Row click handler of the privacy page that flips the row's box; its check listener stores it.
 */
final class PrivacyRowListener implements View.OnClickListener {

    final CheckBox check;

    PrivacyRowListener(CheckBox check) {
        this.check = check;
    }

    @Override
    public final void onClick(View view) {
        // It holds the box directly rather than the fragment, so one class serves every row.
        check.setChecked(!check.isChecked());
    }
}
