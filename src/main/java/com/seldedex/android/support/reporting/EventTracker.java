package com.seldedex.android.support.reporting;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.seldedex.android.support.EventSink;
import com.seldedex.android.support.events.EventType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class for tracking events reported from feature modules and application
 */

public class EventTracker implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = EventTracker.class.getSimpleName();
    private static EventTracker instance = null;
    private Context context;
    private SessionManager sessionManager;
    protected Map<String, List<EventSink>> listeners;

    /**
     * Constructor
     * @param context Application context
     */
    private EventTracker(Context context){
        this.context = context;
        this.listeners = new ConcurrentHashMap<>();
        this.sessionManager = SessionManager.getInstance();
        sessionManager.initialize(context);

        // Schedule heart beat event
        HeartBeat.scheduleHeartBeat(context);

        // Initialize the crash report handler
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashReportHandler(context.getApplicationContext()));
    }

    /**
     * Static method for singleton access
     * @param context   Application Context
     * @return synchronised instance of EventTracker
     */
    public synchronized static EventTracker getInstance(Context context) {
        // Only the first call constructs, so the crash handler is installed and the heartbeat
        // scheduled once per process; contexts passed to later calls are ignored.
        if (instance == null) {
            instance = new EventTracker(context);
        }
        return instance;
    }

    /**
     * API for feature modules to register for tracking specific events
     * @param eventSink      EventSink listener
     * @param eventTypes list of events to track
     */
    public final void registerListener(EventSink eventSink, List<String> eventTypes) {
        // A copy, so the caller's list is neither changed nor required to grow
        eventTypes = new ArrayList<>(eventTypes);
        // Every listener also receives session and heartbeat events. Registering the same sink
        // twice, or listing an event twice, adds the sink again, and it is then called once per
        // entry.
        eventTypes.addAll(Arrays.asList(new String[] {EventType.ApplicationSession.toString(), EventType.Heartbeat.toString()}));
        for (String event : eventTypes) {
            List<EventSink> eventSinks = this.listeners.get(event);
            if (eventSinks == null) {
                eventSinks = new ArrayList<>();
            }
            eventSinks.add(eventSink);
            this.listeners.put(event, eventSinks);
        }
    }

    /**
     * Overridden methods of ActivityLifecycleCallbacks interface
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Report FIRST_RUN event if not already sent
        if (!OneTimeEventReporter.getInstance().firstRunSent) {
            // reportOnce also checks a stored preference, so the event goes out once per install;
            // the in-memory flag only avoids that check on later activity creations in this
            // process.
            OneTimeEventReporter.reportOnce(
                    this.context, "FIRST_RUN", "logFirstRun");
            OneTimeEventReporter.getInstance().firstRunSent = true;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Context applicationContext = activity.getApplicationContext();
        // Counts activities started but not yet stopped; going from 0 to 1 means the app has
        // become visible again.
        this.sessionManager.activeCount++;
        // First visible activity: stop a pending session timeout
        if (this.sessionManager.activeCount == 1) {
            this.sessionManager.cancelTimeoutAlarm(applicationContext);
        }
        // Previous session has ended: start a new one
        if (this.sessionManager.endSent) {
            this.sessionManager.initialize(applicationContext);
            this.sessionManager.startSent = false;
            this.sessionManager.endSent = false;
        }
        if (!this.sessionManager.startSent) {
            this.sessionManager.reportSessionEvent(applicationContext, "START");
            this.sessionManager.startSent = true;
        }
        new StringBuilder("onActivityStarted  ").append(activity.getLocalClassName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Report screen view event
        ScreenViewReporter.reportScreenView(this.context, activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {
        this.sessionManager.activeCount--;
        // No visible activity left: schedule the session timeout and store the session details
        if (this.sessionManager.activeCount == 0) {
            Context applicationContext = activity.getApplicationContext();
            // 300000 ms is 5 minutes of no visible activity; debuggable builds use 60000 ms, 1
            // minute.
            long timeout = 300000L;
            AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
            // The same PendingIntent is reused until cancelTimeoutAlarm clears it, so a later
            // cancel matches the alarm set here.
            if (this.sessionManager.intent == null) {
                this.sessionManager.intent = new Intent(applicationContext, SessionTimeoutAlarmReceiver.class);
            }
            if (this.sessionManager.pendingIntent == null) {
                this.sessionManager.pendingIntent = PendingIntent.getBroadcast(applicationContext, 0,
                        this.sessionManager.intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // An RTC alarm does not wake the device; if the device is asleep, it is delivered once
            // the device is awake again.
            alarmManager.set(AlarmManager.RTC,
                    ((applicationContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? 60000L : timeout)
                    + System.currentTimeMillis(), this.sessionManager.pendingIntent);
            // Stored because the timeout receiver may run in a new process with an empty
            // SessionManager, and it reads these keys to end the right session.
            SharedPreferences.Editor editor =
                    applicationContext.getSharedPreferences("reporting-settings", Context.MODE_PRIVATE).edit();
            editor.putString("logSessionId", this.sessionManager.sessionId);
            editor.putString("logSessionstart", this.sessionManager.sessionStart);
            editor.apply();
        }
        new StringBuilder("onActivityStopped  ").append(activity.getLocalClassName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // A configuration change destroys and recreates the activity within the same session
        if (this.sessionManager.activeCount == 0 && !this.sessionManager.endSent && !activity.isChangingConfigurations()) {
            this.sessionManager.cancelTimeoutAlarm(activity.getApplicationContext());
            this.sessionManager.reportSessionEvent(activity.getApplicationContext(), "END_CLOSED");
            this.sessionManager.endSent = true;
        }
        new StringBuilder("onActivityDestroyed  ").append(activity.getLocalClassName());
    }

    /**
     * Wrapper method to trigger a HEART_BEAT event
     * @param context Application context
     */
    public static void sendHeartBeat(Context context) {
        Map<String, String> params = new HashMap<>();
        // dispatchEvent looks up listeners by the "anxe" value, so this key must name the event
        // type.
        params.put("anxe", EventType.Heartbeat.toString());

        // Report Heartbeat event
        HeartBeat.reportHeartBeat(context, params);
    }

    /**
     * Method to dispatch any event triggered to the listeners
     * @param context Application context
     * @param params Event params
     */
    public final void dispatchEvent(Context context, Map<String, String> params) {

        // An event without "anxe" is dropped, and an event that no listener registered for reaches
        // nobody.
        String eventName = params.get("anxe");
        if (eventName == null) {
            new StringBuilder("Event name is null. Event map: ").append(params.toString());
            return;
        }

        List<EventSink> eventSinks = this.listeners.get(eventName);
        if (eventSinks != null) {
            for (EventSink eventSink : eventSinks) {
                    eventSink.send(context, params);
            }
        }
    }
}
