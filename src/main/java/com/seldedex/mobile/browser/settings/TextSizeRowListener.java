/*
 * Builds and shows the text size dialog when its settings row is clicked. Five radio buttons from
 * a shared template are labelled from the text_size array, and the stored size is pre-checked. The
 * OK button gets the radio group and the same id array through TextSizeDialogListener, so button i
 * stands for stored value i. The dialog is styled only after show().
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
 * Opens the text size picker; the positions of R.array.text_size are the stored "textsize" values,
 * from the largest text (0) to the smallest (4).
 */
final class TextSizeRowListener implements View.OnClickListener {

    final GeneralSettingsFragment fragment;

    TextSizeRowListener(GeneralSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // getActivity() and getResources() need an attached fragment, so a click that arrives
        // after the fragment is detached does nothing.
        if (!fragment.isAdded()) {
            return;
        }
        final Activity activity = fragment.getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View layout = activity.getLayoutInflater().inflate(R.layout.radio_settings_template, null);
        builder.setView(layout);
        builder.setTitle(fragment.getResources().getString(R.string.title_text_size));

        // textSizeIndex is shared with the homepage dialog, so the stored size is read again here.
        fragment.textSizeIndex = fragment.settings.getTextSize();
        // Index i of this array, of sizes and of the stored value all mean the same size. The
        // template must hold these five ids, and text_size must have at least five entries, or the
        // loop below throws.
        final int textSizeSourceid[] = {R.id.setting0, R.id.setting1, R.id.setting2, R.id.setting3, R.id.setting4};
        final String[] sizes = fragment.getResources().getStringArray(R.array.text_size);
        final RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.radio_settings_group);
        for (int index = 0; index < textSizeSourceid.length; index++) {
            RadioButton radio = (RadioButton) layout.findViewById(textSizeSourceid[index]);
            radio.setText(sizes[index]);
            radio.setVisibility(View.VISIBLE);
            // Only the button whose index equals the stored size is checked, so a stored value
            // outside 0 to 4 leaves every button unchecked.
            radio.setChecked(index == fragment.textSizeIndex);
        }

        builder.setPositiveButton(fragment.getResources().getString(R.string.action_ok),
                new TextSizeDialogListener(fragment, radioGroup, textSizeSourceid));
        final AlertDialog dialog = builder.create();
        dialog.show();
        DialogHelper.DialogStyler.styleDialog(activity, dialog);
    }
}
