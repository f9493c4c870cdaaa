/*
 * Ends an idle session when the timeout alarm fires: it restores the session id and start time
 * saved when the last activity stopped, publishes them as session fields, then reports END_IDLE.
 */
package com.seldedex.android.support.reporting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Broadcast receiver for identifying session timeout.
 */
public class SessionTimeoutAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Initialize the session manager
        SessionManager sessionManager = SessionManager.getInstance();
        SharedPreferences pref =
                context.getSharedPreferences("reporting-settings", Context.MODE_PRIVATE);

        // Fetch active session details
        sessionManager.sessionId = pref.getString("logSessionId", sessionManager.sessionId);
        sessionManager.sessionStart = pref.getString("logSessionstart", sessionManager.sessionStart);
        sessionManager.pushSessionParams(context);

        sessionManager.reportSessionEvent(context, "END_IDLE");
        // Makes the next onActivityStarted open a fresh session, and keeps onActivityDestroyed
        // from also reporting END_CLOSED.
        sessionManager.endSent = true;
    }
}
