/*
 * Stand-in for the attribution service (not reachable here): no network. The partner id is the
 * one the install referrer stored.
 */
package com.appattach.tracking;

import android.content.Context;
import android.preference.PreferenceManager;

public class Attribution {
    public static final String trackingConfigA = "A";
    public static final String trackingConfigB = "B";
    public static final String trackingConfigC = "C";
    public static final String trackingConfigD = "D";
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static String getPartnerId() {
        return context == null ? null
                : PreferenceManager.getDefaultSharedPreferences(context).getString("partner_id_from_ref", null);
    }
}
