/*
 * Reports whether the platform's app store package is installed, enabled and carries the exact
 * expected label.
 */
package com.seldedex.android.support.logging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PlayStoreChecker {
	
	public static boolean isPlayStoreInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		boolean result = false;
		try {
		    // A missing package throws NameNotFoundException and leaves false; any other label
		    // text also gives false.
		    PackageInfo info = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
		    String label = (String) info.applicationInfo.loadLabel(pm);
		    boolean isEnabled = info.applicationInfo.enabled;
		    result = (label != null && label.equals("Google Play Store") && isEnabled);
		} catch (PackageManager.NameNotFoundException e) {
			// ignored
		}
		return result;
	}
}
