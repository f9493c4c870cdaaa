package com.seldedex.android.support.reporting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for sending heart beat event from background
 *
 */
public class HeartBeatBroadcastReceiver extends BroadcastReceiver {

    /**
     * The receiver may start a new process, so getInstance first sets up the session, the crash
     * handler and the heartbeat schedule before the heartbeat is sent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Initialize the crash report handler
        EventTracker.getInstance(context);

        // Send heart beat
        EventTracker.sendHeartBeat(context);
    }
}
