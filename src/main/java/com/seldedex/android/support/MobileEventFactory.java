package com.seldedex.android.support;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates prototypes of {@link CommonMobileEvent} and stores them inside prototypesMap
 */
public final class MobileEventFactory {
    private final static String TAG = MobileEventFactory.class.getSimpleName();

    /**
     * Stores prototypes Map(<appId>, <MobileEvent>)
     */
    private static Map<String, CommonMobileEvent> prototypes = new HashMap<String, CommonMobileEvent>();

    /**
     * Creates instances of classes based of prototypes
     * @param context The context where is called
     * @param appKey Application key of the partner
     * @return a new event, or a copy of the stored prototype
     */
    public static synchronized CommonMobileEvent createEvent(Context context, String appKey) {
        CommonMobileEvent event = null;
        if(!prototypes.containsKey(appKey)) {
            event = new CommonMobileEvent(context, appKey);
            new StringBuilder().append("=> createMobileEvent: ").append(event);
            prototypes.put(appKey, event);
            new StringBuilder().append("=> Added to prototypesMap: ").append(event);
        } else {
            try {
                event = prototypes.get(appKey).copy();
                new StringBuilder().append("=> Retrieving from prototypesMap: ").append(event);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return event;
    }


}
