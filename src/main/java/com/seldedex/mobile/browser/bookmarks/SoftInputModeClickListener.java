/*
 * On a dialog click, sets the owning activity's window to SOFT_INPUT_STATE_ALWAYS_HIDDEN so the
 * keyboard stays hidden when that window has focus.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.content.DialogInterface;
import android.view.WindowManager;

final class SoftInputModeClickListener implements DialogInterface.OnClickListener {

    final BookmarkPropertiesDialog dialog;

    SoftInputModeClickListener(BookmarkPropertiesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.dialog.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
