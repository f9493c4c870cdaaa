package com.seldedex.android.support;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.UUID;

/** A random id made on first use and kept for the life of the install. */
public final class DeviceId {
    /**
     * Synchronized so two first calls cannot create two different ids. apply updates the in-memory
     * preferences at once, so the next read already sees the new id.
     */
    public static synchronized String getUniqueId(Context context) {
        String id = PreferenceManager.getDefaultSharedPreferences(context).getString("deviceUniqueId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("deviceUniqueId", id).apply();
        }
        return id;
    }
}
