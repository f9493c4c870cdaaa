/*
 * Ignores the click, so pressing the button only triggers the dialog's default dismiss.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    final BookmarkActivity activity;

    DismissClickListener(BookmarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
