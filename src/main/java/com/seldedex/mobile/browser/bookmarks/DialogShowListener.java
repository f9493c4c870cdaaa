/*
 * Styles the properties dialog's buttons when the AlertDialog is shown, because getButton returns
 * them only after show. It stores both buttons on the dialog's fields and paints them with the
 * theme's accent colour.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.seldedex.mobile.browser.utils.DialogHelper;
import com.seldedex.mobile.browser.utl.R;

final class DialogShowListener implements DialogInterface.OnShowListener {

    final BookmarkPropertiesDialog dialog;

    DialogShowListener(BookmarkPropertiesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        //The positive button starts disabled in edit mode
        dialog.positiveButton = ((AlertDialog)dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE);
        dialog.positiveButton.setTextColor(DialogHelper.DialogStyler.getThemeColor(dialog.getActivity(), R.attr.colorAccent));
        if (dialog.mode == BookmarkPropertiesDialog.Mode.EDIT) {
            dialog.positiveButton.setEnabled(false);
        }

        dialog.negativeButton = ((AlertDialog)dialogInterface).getButton(DialogInterface.BUTTON_NEGATIVE);
        dialog.negativeButton.setTextColor(DialogHelper.DialogStyler.getThemeColor(dialog.getActivity(), R.attr.colorAccent));
    }
}
