/*
 * Queries ConnectivityManager's active network to tell whether any connection exists and whether
 * it is mobile or Wi-Fi.
 */
package com.seldedex.android.support.logging;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

	/**
	 * May return null when no network is active; each caller below checks for that.
	 */
	public static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo();
	}
	
	/**
	 * Also true while a connection is still being set up, unlike the other two checks, which need
	 * isConnected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
	
	/**
	 * True only when the active network is a connected mobile or Wi-Fi network; other types give
	 * false.
	 */
	public static boolean isMobileOrWifiConnected(Context context) {
		NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
		return (activeNetworkInfo != null
                && activeNetworkInfo.isConnected()
                && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
				|| isWifiConnected(context);
	}
	
	public static boolean isWifiConnected(Context context) {
		NetworkInfo wifiCheck = getActiveNetworkInfo(context);
		return (wifiCheck != null && wifiCheck.isConnected() && wifiCheck.getType() == ConnectivityManager.TYPE_WIFI);
	}

}
