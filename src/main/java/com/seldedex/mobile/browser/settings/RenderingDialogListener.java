/*
 * OK handler paired with RenderingClickListener. It finds where the checked id sits in radioIds,
 * saves that index under renderMode and refreshes the fragment's renderText label.
 */
package com.seldedex.mobile.browser.settings;

import android.content.DialogInterface;
import android.widget.RadioGroup;

/**
 * Turns the checked radio id back into its position and stores that as the rendering mode.
 */
final class RenderingDialogListener implements DialogInterface.OnClickListener {

    final AdvancedSettingsFragment fragment;
    final RadioGroup group;
    final int radioIds[];

    RenderingDialogListener(AdvancedSettingsFragment fragment, RadioGroup group, int radioIds[]) {
        this.fragment = fragment;
        this.group = group;
        this.radioIds = radioIds;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        int checkedId = group.getCheckedRadioButtonId();
        for (int index = 0; index < radioIds.length; index++) {
            // A match at position 2 (setting2) stores mode 2; with no match, for example when
            // nothing is checked, nothing is saved.
            if (checkedId == radioIds[index]) {
                fragment.browserSettings.putInt("renderMode", index);
                fragment.renderText.setText(AdvancedSettingsFragment.getRenderingLabel(fragment, index));
                break;
            }
        }
    }
}
