/*
 * Builds one analytics event as a map of string parameters. The constructor sets the event name, a
 * random UUID, a random number, a millisecond value and the current UTC time. It then adds the
 * first-event time kept in default shared preferences. Callers can merge more entries with
 * addParams and a network label with addConnectionType. copy and clone rebuild the event from its
 * context and name.
 */
package com.seldedex.android.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.seldedex.android.support.logging.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

public class CommonMobileEvent implements java.lang.Cloneable {
    private final static String TAG = CommonMobileEvent.class.getSimpleName();
    private final static SimpleDateFormat DATE_FORMAT;
    static {
        // The literal Z together with the UTC zone yields ISO-8601 UTC times with second
        // precision.
        DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }


    /**
     * Event name, sent as "anxe"
     */
    protected String eventName;
    protected Map<String, String> params;
    protected Context context;

    /**
     * Delegates to copy, so a clone gets fresh anxi, anxr, anxsq and time values rather than the
     * source's.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    public CommonMobileEvent(Context context, String eventName) {
        this.context = context;
        this.eventName = eventName;
        params = new HashMap<String, String>();
        params.put("anxe", eventName);
        params.put("anxi", UUID.randomUUID().toString()); // Mobile Event Unique ID
        // A value from 0 to 99.
        params.put("anxr", String.valueOf(new Random().nextInt(100))); // random number
        // The millisecond field of the current second, 0 to 999, not a running counter.
        params.put("anxsq", String.valueOf(Calendar.getInstance().get(Calendar.MILLISECOND))); // Event Sequence Number
        String timeStamp = DATE_FORMAT.format(Calendar.getInstance().getTime());
        params.put("mobileDateTime", timeStamp); // mobileEventTime
        // the first stored timestamp is kept as "anxfv"
        String anxfv = PreferenceManager.getDefaultSharedPreferences(this.context).getString("anxfv", null);
        // Only an event built while no anxfv is stored saves its time, and later events send that
        // stored value, so anxfv stays fixed until app preferences are cleared; apply writes in
        // the background.
        if(null == anxfv) {
            // set it
            PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("anxfv", timeStamp).apply();
        } else {
            timeStamp = anxfv;
        }
        params.put("anxfv", timeStamp);
    }


    /**
     * putAll overwrites same-named keys, including anxe or anxi; a null map is ignored.
     */
    public final void addParams(Map<String, String> params) {
        if(params != null) {
            this.params.putAll(params);
        }
    }

    /**
     * Builds a new event from context and eventName only; params added to the source, such as
     * connectionType, are not carried over.
     */
    protected final CommonMobileEvent copy() throws CloneNotSupportedException {
        return new CommonMobileEvent(this.context, this.eventName);
    }

    /**
     * Puts NO CONNECTION without an active network, the subtype or else type name for mobile, the
     * type name for wifi, and null for any other network type.
     */
    public final void addConnectionType(Context context) {
        String type = null;
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);

        if(null == info) {
            type = "NO CONNECTION";
        } else {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    type = NetworkUtils.getActiveNetworkInfo(context).getSubtypeName();
                    if(null != type && !type.isEmpty()) {
                        break;
                    }
                    // no subtype name, fall back to the type name
                case ConnectivityManager.TYPE_WIFI:
                    type = NetworkUtils.getActiveNetworkInfo(context).getTypeName();
                    break;
                default:
                    break;
            }
        }

        params.put("connectionType", type);
    }

    @Override
    public String toString() {
        return "=> CommonMobileEvent: " + this.params.toString();
    }
}
