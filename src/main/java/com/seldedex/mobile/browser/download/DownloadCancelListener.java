/*
 * Dialog button listener whose click only dismisses the dialog it belongs to.
 */
package com.seldedex.mobile.browser.download;

import android.content.DialogInterface;

public final class DownloadCancelListener implements DialogInterface.OnClickListener {
    final DownloadHandler handler;

    public DownloadCancelListener(DownloadHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
