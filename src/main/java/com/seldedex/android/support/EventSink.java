package com.seldedex.android.support;

import android.content.Context;

import java.util.Map;

/** Receives the events it registered for with EventTracker.registerListener. */
public interface EventSink {
    /**
     * Called for each dispatched event that matches this sink's registration.
     */
    void send(Context context, Map<String, String> event);
}
