package com.seldedex.android.support.tracking;

import android.content.Context;

import com.appattach.tracking.Attribution;

/**
 * Wrapper class for the attribution tracking library
 *
 */
public class TrackingManager {

    /**
     * Library values re-exported so callers can use them without importing the attribution
     * library.
     */
    public static final String trackingConfigA   = Attribution.trackingConfigA;
    public static final String trackingConfigB   = Attribution.trackingConfigB;
    public static final String trackingConfigC   = Attribution.trackingConfigC;
    public static final String trackingConfigD   = Attribution.trackingConfigD;
    private static TrackingManager instance = null;

    private static final String TAG = TrackingManager.class.getSimpleName();

    /**
     * Constructor
     * @param context Application context
     */
    private TrackingManager(Context context) {
        // Initialize the attribution library
        Attribution.initialize(context);
    }

    /**
     * Class method for instance access
     * @param context Application context
     * @return TrackingManager instance
     */
    public synchronized static TrackingManager getInstance(Context context) {
        // The attribution library is initialized only once per process, with the first context
        // passed.
        if (instance == null) {
            instance = new TrackingManager(context);
        }
        return instance;
    }

    /**
     * Class method to get partnerId
     * @return String partnerId
     */
    public static String getPartnerId() {
        // Static call that does not go through getInstance; APNTrackingReceiver calls getInstance
        // before it.
        return Attribution.getPartnerId();
    }
}
