package com.seldedex.android.support.reporting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.seldedex.android.support.ApiEndpoints;
import com.seldedex.android.support.Analytics;
import com.seldedex.android.support.events.EventType;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helper class for managing the device session, session timeout timer
 *
 */
public class SessionManager {

    // singleton class definition
    private static SessionManager instance;
    private static final String TAG = SessionManager.class.getSimpleName();
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);

    /**
     * Package-private state, changed directly by EventTracker and SessionTimeoutAlarmReceiver.
     * endSent set means the next activity start opens a new session.
     */
    boolean startSent = false;
    boolean endSent = false;
    int activeCount = 0;
    String sessionId;
    String sessionStart;
    /**
     * Non-null only while this process has a session timeout alarm set; cancelTimeoutAlarm resets
     * it and intent to null.
     */
    PendingIntent pendingIntent = null;
    Intent intent = null;
    /**
     * One map reused for every session event; pushSessionParams empties and refills it, and
     * reportSessionEvent adds action and event name to it.
     */
    private Map<String, String> params = new HashMap<>();

    /**
     * Constructor
     */
    private SessionManager(){
        // Prevent new instance creation
    }

    /**
     * Method for singleton access
     * @return instance of SessionManager
     */
    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Method to initialize session and session params
     * @param context Application context
     */
    final void initialize(Context context) {
        Analytics.getInstance(context);
        // Each call starts a new session id and start time and copies them into the analytics
        // session fields, so later events carry the new session.
        this.sessionId = Analytics.generateRandomId();
        this.sessionStart = Analytics.getCurrentTimestamp();
        pushSessionParams(context);
    }

    /**
     * Helper method for storing sesssionvalues in analytics
     * @param context Application context
     */
    final void pushSessionParams(Context context) {
        // Clearing drops the action and event name left from the previous session event.
        this.params.clear();
        this.params.put("anxss", this.sessionId);
        this.params.put("anxsv", this.sessionStart);
        Analytics analytics = Analytics.getInstance(context);
        Map<String, String> details = this.params;
        ApiEndpoints.getInstance();
        if (details.containsKey("anxsv")) {

            analytics.sessionFields.put("anxsv",
                    details.get("anxsv"));
        }
        if (details.containsKey("anxss")) {
            analytics.sessionFields.put("anxss",
                    details.get("anxss"));
        }
    }

    /**
     * Helper Method to stop or cancel active session timeout timer
     * @param context Application context
     */
    final void cancelTimeoutAlarm(Context context) {
        // Does nothing unless an alarm was set through this instance. Resetting to null lets the
        // next onActivityStopped build a new PendingIntent.
        if (this.pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(this.pendingIntent);
            this.pendingIntent = null;
            this.intent = null;
        }
    }

    /**
     * Implement any event if session start or end
     * @param context Application context
     * @param action  Event action type START or END
     */
    public final void reportSessionEvent(Context context, String action) {
        Analytics analytics = Analytics.getInstance(context);
        // Callers pass START, END_CLOSED or END_IDLE.
        this.params.put("action", action);
        this.params.put("anxe", EventType.ApplicationSession.toString());
        analytics.track(context, EventType.ApplicationSession, this.params);
    }

    /**
     * Check if session is active
     * @return isActive - boolean true - active, false - inactive
     */
    public final boolean isActive() {
        // True while at least one activity is started and not yet stopped.
        return this.activeCount > 0;
    }
}
