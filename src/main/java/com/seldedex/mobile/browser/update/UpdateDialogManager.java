/*
 * Shows the update-flow dialogs, an update offer, an install-ready notice and a download-failure
 * prompt, on the activity passed in. Each show path first dismisses the dialog held in the single
 * field, so only one is kept. Each button listener writes a numeric code into the inherited state
 * and closes the dialog.
 */
package com.seldedex.mobile.browser.update;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.seldedex.android.support.logging.NetworkUtils;
import com.seldedex.android.support.update.ActivityUpdateHandler;
import com.seldedex.mobile.browser.utils.DialogHelper;
import com.seldedex.mobile.browser.utl.R;

public final class UpdateDialogManager extends ActivityUpdateHandler {

    private static UpdateDialogManager instance;
    private AlertDialog dialog;

    private UpdateDialogManager(Context context) {
        super(context);
    }

    /**
     * Synchronized, so concurrent first calls create one instance; only the first caller's context
     * is kept.
     */
    public static synchronized UpdateDialogManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateDialogManager(context);
        }

        return instance;
    }

    @Override
    protected final void onUpdateAvailable(Activity activity) {

        dismissDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Back press and outside touches cannot close it, so only accept or decline ends the
        // dialog.
        builder.setCancelable(false);
        builder.setTitle(R.string.update_title);
        builder.setMessage(R.string.update_message);
        builder.setPositiveButton(R.string.update_accept, new AcceptListener(this));

        builder.setNegativeButton(R.string.update_decline, new DeclineListener(this));

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Code 0 is written before showing; a button press overwrites it with 1 or 2.
        state.set(0);
        dialog.show();
        DialogHelper.DialogStyler.styleDialog(activity, dialog);
    }

    @Override
    protected final void onInstallReady(Activity activity) {

        dismissDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(R.string.install_ready_title);
        builder.setMessage(R.string.install_ready_message);
        builder.setPositiveButton(R.string.install_ready_continue, new ContinueListener(this));

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Same pattern with code 3, which the continue button overwrites with 4.
        state.set(3);
        dialog.show();
        DialogHelper.DialogStyler.styleDialog(activity, dialog);
    }

    @Override
    protected final void onDownloadFailed(Activity activity) {

        dismissDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // If the connectivity check fails, a no-internet title and message are shown; otherwise
        // only a download-failed title. No code is written here before showing.
        if (!NetworkUtils.isMobileOrWifiConnected(activity)) {
            builder.setTitle(R.string.no_internet_title);
            builder.setMessage(R.string.no_internet_message);
        } else {
            builder.setTitle(R.string.download_failed);
        }

        builder.setPositiveButton(R.string.try_again, new RetryListener(this));
        builder.setNegativeButton(R.string.dl_cancel, new CancelListener(this));

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        DialogHelper.DialogStyler.styleDialog(activity, dialog);
    }

    /**
     * Clearing the field makes repeated calls harmless.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public final void onActivityPause() {
        // Dismissed before the superclass runs, so no dialog from the paused activity stays
        // showing.
        dismissDialog();
        super.onActivityPause();
    }
}
