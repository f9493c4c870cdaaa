/*
 * DownloadRadioListener adds this watcher to the custom path field while the custom location is
 * checked and removes it otherwise. After every edit, it checks that the text still begins with
 * the storage root followed by a slash.
 */
package com.seldedex.mobile.browser.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.seldedex.android.support.logging.AppInfo;

/**
 * Puts the fixed storage root prefix back when an edit reaches into it.
 */
final class CustomPathTextWatcher implements TextWatcher {

    final DownloadLocationClickListener owner;
    final EditText customPath;
    final int prefixLength;

    CustomPathTextWatcher(DownloadLocationClickListener owner, EditText customPath, int prefixLength) {
        this.owner = owner;
        this.customPath = customPath;
        this.prefixLength = prefixLength;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String prefix = AppInfo.storageRoot + "/";
        if (!s.toString().startsWith(prefix)) {
            // Resetting the text runs afterTextChanged again, but the new text passes the check,
            // so it stops after one round; anything typed after the prefix is discarded, and the
            // caret goes to prefixLength.
            customPath.setText(prefix);
            customPath.setSelection(prefixLength);
        }
    }
}
