package com.seldedex.android.support.integration.leanplum.push;

import android.content.Context;

/** Push registration for the Leanplum service, which is not reachable here: it does nothing. */
public final class PushRegistrar {
    /**
     * Callers can call it unconditionally; it has no effect.
     */
    public static void register(Context context) {
    }
}
