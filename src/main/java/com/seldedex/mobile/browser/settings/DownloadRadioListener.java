/*
 * Shows or hides the custom path field as the radio choice changes. Checking setting1 fills the
 * field with appPath plus the stored download directory, shows it, attaches the owner's text
 * watcher and gives it focus. Checking setting0 detaches the watcher and hides the field.
 */
package com.seldedex.mobile.browser.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.seldedex.mobile.browser.utl.R;

/**
 * Shows the path editor, prefilled with the stored folder, while the custom location is checked.
 */
final class DownloadRadioListener implements RadioGroup.OnCheckedChangeListener {

    final DownloadLocationClickListener owner;
    final EditText customPath;
    final String appPath;

    DownloadRadioListener(DownloadLocationClickListener owner, EditText customPath, String appPath) {
        this.owner = owner;
        this.customPath = customPath;
        this.appPath = appPath;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.setting1) {
            customPath.setText(appPath + owner.fragment.settings.getDownloadDirectory());
            customPath.setVisibility(View.VISIBLE);
            // The watcher is attached after setText, so the prefilled text is not checked against
            // the prefix.
            customPath.addTextChangedListener(owner.textWatcher);
            customPath.requestFocus();
            customPath.setSelection(customPath.length());
        } else if (checkedId == R.id.setting0) {
            customPath.removeTextChangedListener(owner.textWatcher);
            customPath.setVisibility(View.GONE);
        }
    }
}
