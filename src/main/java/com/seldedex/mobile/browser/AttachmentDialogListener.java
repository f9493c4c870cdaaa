/*
 * Serves a dialog about one URL, with the activity and URL fixed at construction. Positive opens
 * the URL in a new tab through createTab, negative loads it into the current tab, and neutral
 * starts a download of it labelled "attachment".
 */
package com.seldedex.mobile.browser;

import android.content.DialogInterface;
import android.os.Build;

import com.seldedex.mobile.browser.util.BrowserUtils;

final class AttachmentDialogListener implements DialogInterface.OnClickListener {

    final BrowserActivity activity;
    final String url;

    AttachmentDialogListener(BrowserActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                activity.createTab(url, false, null);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (activity.currentTab != null) {
                    activity.currentTab.loadUrl(url);
                }
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                // The download needs a current tab because its user agent goes with the request,
                // and it runs only above FROYO. Otherwise the button does nothing.
                if (activity.sdkVersion > Build.VERSION_CODES.FROYO && activity.currentTab != null){
                    BrowserUtils.downloadFile(activity.activity, url, activity.currentTab.getUserAgent(), "attachment");
                }
                break;
        }
    }

}
