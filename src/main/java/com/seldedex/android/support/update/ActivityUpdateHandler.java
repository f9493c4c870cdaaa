package com.seldedex.android.support.update;

import android.app.Activity;
import android.content.Context;

/**
 * Handles application update for the current Activity.
 * Resumes/Stops/Destroys according to {@link com.seldedex.android.support.update.ActivityStateListener#onActivityResume()},
 * {@link com.seldedex.android.support.update.ActivityStateListener#onActivityStop()} and
 * {@link com.seldedex.android.support.update.ActivityStateListener#onActivityDestroy()}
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
    public final void onActivityResume() {
        if (activity != null) {
            onResume(activity);
        }
    }

    @Override
    public final void onActivityStop() {
        if (activity != null) {
            onStop(activity);
        }
    }

    @Override
    public final void onActivityDestroy() {
        if (activity != null) {
            onDestroy(activity);
        }
    }

    public void onActivityPause() {
        new StringBuilder().append("onActivityPause: Activity:").append(activity.getClass().getSimpleName());
        updateManager.inForeground = false;

        // cleanup anything here
        activity = null;
    }

    protected abstract void onResume(Activity activity);

    protected abstract void onStop(Activity activity);

    protected abstract void onDestroy(Activity activity);
}
