/*
 * Dialog created by NewFolderDialogFragment that replaces the default back-press handling with a
 * plain dismiss of the fragment's dialog.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog that dismisses the fragment's dialog on back press.
 */
final class NewFolderDialog extends Dialog {
    final NewFolderDialogFragment fragment;

    NewFolderDialog(NewFolderDialogFragment fragment, Context ctx, int theme) {
        super(ctx, theme);
        this.fragment = fragment;
    }

    public final void onBackPressed() {
        // Calls dismiss rather than the default cancel, so no cancel listener runs on back.
        this.fragment.getDialog().dismiss();
    }
}
