/*
 * Re-schedules the repeating heart beat alarm once the device finishes booting, because alarms set
 * with AlarmManager do not survive a reboot.
 */
package com.seldedex.android.support.reporting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for system boot and schedule heart beat alarm
 */
public class SystemBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new StringBuilder("onReceive: SystemBootReceiver intent: ").append(intent);
        try {
            // The action is compared case-insensitively; any other action, or a null one, leaves
            // the alarm unscheduled.
            if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())) {
                HeartBeat.scheduleHeartBeat(context);
            }
        } catch (Exception e) {
            new StringBuilder("Error processing System Boot receiver. e:").append(e.getMessage());
        }
    }
}
