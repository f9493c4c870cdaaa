package com.seldedex.android.support.reporting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.seldedex.android.support.Analytics;
import com.seldedex.android.support.events.EventType;

import java.util.Map;

/**
 * Helper class for scheduling and initiating heart beat event
 */

public final class HeartBeat {

    /**
     * Static, so once a debuggable build switches to 15 minutes it stays that way for the process.
     * The default is one day.
     */
    private static long heartBeatInterval = AlarmManager.INTERVAL_DAY;

    /**
     * Helper method for initiating heart beat event
     * @param context Application context
     * @param params   Event params
     */
    public static void reportHeartBeat(Context context, Map<String, String> params) {
        // Every heartbeat is tracked; FIRST_HEARTBEAT goes out once per install, because
        // reportOnce checks a stored preference.
        Analytics.getInstance(context).track(context, EventType.Heartbeat, params);

        OneTimeEventReporter oneTimeEventReporter = OneTimeEventReporter.getInstance();
        // Report FIRST_HEARTBEAT event if not already sent
        if (!oneTimeEventReporter.heartBeatSent) {
            OneTimeEventReporter.reportOnce(
                    context, "FIRST_HEARTBEAT", "logHeartBeat");
            oneTimeEventReporter.heartBeatSent = true;
        }
    }

    /**
     * Method to schedule a heart beat at a regular interval.
     * @param context Application context
     */
    public static void scheduleHeartBeat(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Schedule heart beat event
        Intent intent = new Intent(context, HeartBeatBroadcastReceiver.class);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent.
        // Rescheduling at process start, boot or install referrer therefore leaves one repeating
        // heartbeat, not several.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Same debuggable check as the session timeout, giving shorter intervals during
        // development.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            heartBeatInterval = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
        }

        // Trigger heart beat events repeatedly at the chosen interval
        alarmManager.setInexactRepeating(
                AlarmManager.RTC,
                System.currentTimeMillis(),
                heartBeatInterval,
                pendingIntent
        );
    }
}
