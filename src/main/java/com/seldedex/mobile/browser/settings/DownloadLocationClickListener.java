/*
 * Opens the download location dialog with two radio choices and an editable custom path. It wires
 * separate objects for the text field, the radio group and the OK button. Each of them receives
 * this listener, and through its fragment field they share the GeneralSettingsFragment's settings
 * and downloadPath.
 */
package com.seldedex.mobile.browser.settings;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.seldedex.android.support.logging.AppInfo;
import com.seldedex.mobile.browser.utils.DialogHelper;
import com.seldedex.mobile.browser.utl.R;

/**
 * Download path choice listener
 */
final class DownloadLocationClickListener implements View.OnClickListener {

    final GeneralSettingsFragment fragment;

    TextWatcher textWatcher;

    DownloadLocationClickListener(final GeneralSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        // A detached fragment has no activity or resources to build the dialog with, so the click
        // is ignored.
        if (!fragment.isAdded()) {
            return;
        }

        final Activity activity = fragment.getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final LayoutInflater layoutInflater = activity.getLayoutInflater();

        final View dialogLayout = layoutInflater.inflate(R.layout.radio_settings_template, null);
        builder.setView(dialogLayout);
        builder.setTitle(fragment.getResources().getString(R.string.title_download_location));

        // downloadPath starts again from the stored directory every time the dialog opens.
        fragment.downloadPath = fragment.settings.getDownloadDirectory();
        // The custom path is shown as the storage root, a slash, then the stored directory;
        // appKeyInLength is the length of that prefix, so a 10-character root gives 11.
        final String appPath = AppInfo.storageRoot + "/";
        final int appKeyInLength = appPath.length();
        final EditText customPath = (EditText) dialogLayout.findViewById(R.id.custom_entry);

        // Only two radio buttons are used, and the loop below reads the first two entries of the
        // download_folder array.
        final int[] settings = new int[]{R.id.setting0, R.id.setting1};

        final String[] choices = fragment.getResources().getStringArray(R.array.download_folder);

        final RadioGroup group = (RadioGroup) dialogLayout.findViewById(R.id.radio_settings_group);

        for (int n = 0; n < 2; n++) {
            RadioButton setting = (RadioButton) dialogLayout.findViewById(settings[n]);
            // Update each radioButton's text
            setting.setText(choices[n]);
            setting.setVisibility(View.VISIBLE);
            // Update the checked button
            setting.setChecked(n == fragment.settings.getDownloadLocationSelection());
        }

        // The watcher is created for every dialog but attached here only when the custom choice is
        // already active. It is stored in a field of this object, which the other listeners
        // receive.
        textWatcher = new CustomPathTextWatcher(this, customPath, appKeyInLength);
        customPath.setOnClickListener(new CustomPathClickListener(this, customPath, appKeyInLength));

        customPath.setOnFocusChangeListener(new CustomPathFocusListener(this, customPath));

        // Selection 1 is the custom path: the field is shown with the full path, focused, and the
        // cursor is placed after the last character.
        if (fragment.settings.getDownloadLocationSelection() == 1) {
            StringBuilder strBuild = new StringBuilder(appPath).append(fragment.settings.getDownloadDirectory());
            customPath.setText(strBuild.toString());
            int editLength = customPath.getText().toString().length();
            customPath.setVisibility(View.VISIBLE);
            customPath.addTextChangedListener(textWatcher);
            customPath.requestFocus();
            customPath.setSelection(editLength);
        }

        group.setOnCheckedChangeListener(new DownloadRadioListener(this, customPath, appPath));

        builder.setPositiveButton(fragment.getResources().getString(R.string.action_ok),
                new DownloadDialogListener(this, group, customPath, appKeyInLength));

        final AlertDialog dialog = builder.create();

        dialog.show();

        // Styling is applied after show(), once the dialog's views exist.
        DialogHelper.DialogStyler.styleDialog(activity, dialog);
    }
}
