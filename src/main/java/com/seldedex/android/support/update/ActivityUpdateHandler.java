/*
 * Passes update-state callbacks on to whichever Activity is currently attached through the public
 * activity field. The constructor fetches the shared UpdateManager and registers this object as
 * its updateListener, replacing any listener set before. Each callback reaches a subclass only
 * while activity is non-null. onActivityPause marks the manager as not in the foreground and
 * clears activity, so states that arrive while paused are dropped here.
 */
package com.seldedex.android.support.update;

import android.app.Activity;
import android.content.Context;

/**
 * Handles application update for the current Activity.
 * Shows it the state reported by {@link com.seldedex.android.support.update.ActivityStateListener#onUpdateAvailable()},
 * {@link com.seldedex.android.support.update.ActivityStateListener#onInstallReady()} and
 * {@link com.seldedex.android.support.update.ActivityStateListener#onDownloadFailed()}
 */
public abstract class ActivityUpdateHandler implements ActivityStateListener {

    public Activity activity;
    public final UpdateManager updateManager;
    public final ActionState state = new ActionState();

    /** Hands the dialogs' button codes to {@link UpdateManager#handleAction(int)}. */
    public final class ActionState {
        public void set(int action) {
            updateManager.handleAction(action);
        }
    }

    public ActivityUpdateHandler(Context context) {
        updateManager = UpdateManager.getInstance(context);
        updateManager.updateListener = this;
    }

    @Override
    public final void onUpdateAvailable() {
        // activity stays null until a caller assigns it, and becomes null again after
        // onActivityPause, so a state reported in between is ignored.
        if (activity != null) {
            onUpdateAvailable(activity);
        }
    }

    @Override
    public final void onInstallReady() {
        if (activity != null) {
            onInstallReady(activity);
        }
    }

    @Override
    public final void onDownloadFailed() {
        if (activity != null) {
            onDownloadFailed(activity);
        }
    }

    /**
     * activity must be non-null when this is called, because its class is read first. Afterwards
     * callbacks stop reaching any Activity until the field is assigned again.
     */
    public void onActivityPause() {
        new StringBuilder().append("onActivityPause: Activity:").append(activity.getClass().getSimpleName());
        updateManager.inForeground = false;

        // cleanup anything here
        activity = null;
    }

    protected abstract void onUpdateAvailable(Activity activity);

    protected abstract void onInstallReady(Activity activity);

    protected abstract void onDownloadFailed(Activity activity);
}
