/*
 * Reports whether the device has a connected active network; a missing ConnectivityManager or no
 * active network counts as offline, and remote suggestion fetches check it first.
 */
package com.seldedex.mobile.browser.suggest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    public static boolean isOnline(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = mgr == null ? null : mgr.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }
}
