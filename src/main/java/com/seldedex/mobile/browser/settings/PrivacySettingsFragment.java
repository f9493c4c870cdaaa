package com.seldedex.mobile.browser.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.seldedex.mobile.browser.settings2.BrowserSettings;
import com.seldedex.mobile.browser.utl.R;

/**
 * The settings fragment for what the browser keeps: cache, history and cookies cleared on exit,
 * and saved form data.
 */
public final class PrivacySettingsFragment extends Fragment {

    BrowserSettings browserSettings;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fetched on each view creation; the check listeners reach it again through this field.
        browserSettings = BrowserSettings.getInstance(getActivity());
        View rootView = inflater.inflate(R.layout.privacy_settings, container, false);

        // Each box is set from the stored value before its listener is attached, so loading
        // writes nothing back.
        bind(rootView, R.id.rClearCache, R.id.cbClearCache, "cache", browserSettings.isCacheEnabled());
        bind(rootView, R.id.rClearHistory, R.id.cbClearHistory, "clearHistoryExit",
                browserSettings.isClearHistoryOnExit());
        bind(rootView, R.id.rClearCookies, R.id.cbClearCookies, "clearCookiesExit",
                browserSettings.isClearCookiesOnExit());
        bind(rootView, R.id.rSaveFormData, R.id.cbSaveFormData, "saveFormData", browserSettings.isSaveFormData());
        return rootView;
    }

    /**
     * Wires one row: a row click flips the box and the box's change listener stores it under key.
     * Both ids must exist in privacy_settings, or findViewById gives null and this throws.
     */
    private void bind(View rootView, int rowId, int checkId, String key, boolean checked) {
        CheckBox check = (CheckBox) rootView.findViewById(checkId);
        check.setChecked(checked);
        rootView.findViewById(rowId).setOnClickListener(new PrivacyRowListener(check));
        check.setOnCheckedChangeListener(new PrivacyCheckListener(this, key));
    }
}
