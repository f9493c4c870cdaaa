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
     * Stores prototypes Map(<eventName>, <MobileEvent>)
     */
    private static Map<String, CommonMobileEvent> prototypes = new HashMap<String, CommonMobileEvent>();

    /**
     * Creates instances of classes based of prototypes
     * @param context The context where is called
     * @param eventName Name of the event, sent as "anxe"
     * @return a new event, or a copy of the stored prototype
     */
    public static synchronized CommonMobileEvent createEvent(Context context, String eventName) {
        CommonMobileEvent event = null;
        if(!prototypes.containsKey(eventName)) {
            event = new CommonMobileEvent(context, eventName);
            new StringBuilder().append("=> createMobileEvent: ").append(event);
            prototypes.put(eventName, event);
            new StringBuilder().append("=> Added to prototypesMap: ").append(event);
        } else {
            try {
                event = prototypes.get(eventName).copy();
                new StringBuilder().append("=> Retrieving from prototypesMap: ").append(event);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return event;
    }


}
