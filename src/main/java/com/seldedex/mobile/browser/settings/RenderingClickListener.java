/*
 * Builds the rendering mode dialog from the radio_settings_template layout. The four radio buttons
 * get their labels from getRenderingLabel by position, and the button whose position equals the
 * stored render mode starts checked. RenderingDialogListener receives the same id array, so a
 * button's position in it is its mode number in both directions.
 */
package com.seldedex.mobile.browser.settings;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.seldedex.mobile.browser.utils.DialogHelper;
import com.seldedex.mobile.browser.utl.R;

/**
 * Opens the rendering mode picker, preselecting the stored mode, and saves the choice on OK.
 */
final class RenderingClickListener implements View.OnClickListener {

    final AdvancedSettingsFragment fragment;

    RenderingClickListener(AdvancedSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // A detached fragment has no activity or resources to build the dialog from, so the click
        // is ignored.
        if (!fragment.isAdded()) {
            return;
        }
        final Activity activity = fragment.getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View layout = activity.getLayoutInflater().inflate(R.layout.radio_settings_template, null);
        builder.setView(layout);
        builder.setTitle(fragment.getResources().getString(R.string.title_rendering));

        final int renderingSourceid[] = {R.id.setting0, R.id.setting1, R.id.setting2, R.id.setting3};
        final RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.radio_settings_group);
        final int mode = fragment.browserSettings.getRenderMode();
        for (int index = 0; index < renderingSourceid.length; index++) {
            RadioButton radio = (RadioButton) layout.findViewById(renderingSourceid[index]);
            radio.setText(AdvancedSettingsFragment.getRenderingLabel(fragment, index));
            radio.setVisibility(View.VISIBLE);
            // A stored mode outside 0 to 3 leaves every button unchecked.
            radio.setChecked(index == mode);
        }

        builder.setPositiveButton(fragment.getResources().getString(R.string.action_ok),
                new RenderingDialogListener(fragment, radioGroup, renderingSourceid));
        final AlertDialog dialog = builder.create();
        dialog.show();
        // This runs after show, because an AlertDialog creates its buttons only when it is shown.
        DialogHelper.DialogStyler.styleDialog(activity, dialog);
    }
}
