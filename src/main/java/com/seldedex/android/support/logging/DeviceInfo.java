/*
 * Reads device build fields and the network operator name, turning null or empty values into the
 * literal "NotAvailable" so that every getter returns a non-empty string.
 */
package com.seldedex.android.support.logging;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public final class DeviceInfo {


    public static String getModel() {

        String result = Build.MODEL;
        if (result == null || result.length() == 0) result = "NotAvailable";

        return result;
    }


    public static String getManufacturer() {

        String result = Build.MANUFACTURER;
        if (result == null || result.length() == 0) result = "NotAvailable";

        return result;
    }


    /**
     * Returns "NotAvailable" for a null context, a missing telephony service, or a null or empty
     * operator name.
     */
    public static String getOperatorName(Context context) {

        String result;

        if (context == null) {
            result = "NotAvailable";
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                result = "NotAvailable";
            } else {
                result = telephonyManager.getNetworkOperatorName();
                if (result == null || result.length() == 0) result = "NotAvailable";
            }
        }

        return result;
    }

    /**
     * Build.DISPLAY is the build ID string meant for display. It gets the same fallback as the
     * other build getters.
     */
    public static String getDisplayBuild() {

        String result = Build.DISPLAY;
        if (result == null || result.length() == 0) result = "NotAvailable";

        return result;
    }

    public static String getOsVersion() {

        String result = Build.VERSION.RELEASE;
        if (result == null || result.length() == 0) result = "NotAvailable";

        return result;
    }
}
