/*
 * Routes the three buttons of a download prompt for one fixed URL. Positive opens the URL in a new
 * background call to createTab, negative loads it into the current tab, and neutral passes it to
 * BrowserUtils.downloadFile.
 */
package com.seldedex.mobile.browser;

import android.content.DialogInterface;
import android.os.Build;

import com.seldedex.mobile.browser.util.BrowserUtils;

final class DownloadDialogListener implements DialogInterface.OnClickListener {

    final BrowserActivity activity;
    final String url;

    DownloadDialogListener(BrowserActivity activity, String url) {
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
                // Nothing is downloaded on FROYO or older, or when there is no current tab to
                // supply the user agent. The dialog still closes as usual.
                if (activity.sdkVersion > Build.VERSION_CODES.FROYO && activity.currentTab != null) {
                    BrowserUtils.downloadFile(activity.activity, url, activity.currentTab.getUserAgent(),
                            "attachment");
                }
                break;
        }
    }

}
