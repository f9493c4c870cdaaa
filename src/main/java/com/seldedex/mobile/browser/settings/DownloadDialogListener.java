/*
 * OK handler of the download location dialog. It reads the checked radio button to pick the mode,
 * derives the folder path, then stores mode and path and updates the fragment's downloadPath and
 * label.
 */
package com.seldedex.mobile.browser.settings;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.seldedex.android.support.logging.AppInfo;
import com.seldedex.mobile.browser.utl.R;

/**
 * Stores the download location: mode 0 is the default Download folder, mode 1 the typed path below
 * the storage root.
 */
final class DownloadDialogListener implements DialogInterface.OnClickListener {

    final DownloadLocationClickListener owner;
    final RadioGroup group;
    final EditText customPath;
    final int prefixLength;

    DownloadDialogListener(DownloadLocationClickListener owner, RadioGroup group, EditText customPath,
            int prefixLength) {
        this.owner = owner;
        this.group = group;
        this.customPath = customPath;
        this.prefixLength = prefixLength;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the setting1 button selects the custom mode; any other id, including -1 when
        // nothing is checked, gives mode 0.
        int mode = group.getCheckedRadioButtonId() == R.id.setting1 ? 1 : 0;
        String path = mode == 0 ? Environment.DIRECTORY_DOWNLOADS
                : customPath.getText().toString().substring(prefixLength);
        GeneralSettingsFragment fragment = owner.fragment;
        fragment.settings.putInt("downloadLocationSelection", mode);
        fragment.settings.putString("download", path);
        fragment.downloadPath = path;
        fragment.downloadLabel.setText(AppInfo.storageRoot + "/" + path);
    }
}
