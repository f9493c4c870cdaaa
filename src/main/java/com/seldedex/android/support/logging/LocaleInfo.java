/*
 * Reports locale strings taken from the default Locale and from the current input method subtype.
 */
package com.seldedex.android.support.logging;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

public final class LocaleInfo {

    private static final String TAG = LocaleInfo.class.getSimpleName();

    /**
     * Locale.toString form, such as "en_US"; getCountry gives just "US".
     */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static String getInputMethodLocale(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        String result;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // getCurrentInputMethodSubtype is called twice, and this null check guards the second
            // call.
            if (inputMethodManager.getCurrentInputMethodSubtype() != null) {
                result = inputMethodManager.getCurrentInputMethodSubtype().getLocale();
                if (result == null || result.equals("") || result.length() == 0)
                    result = Locale.getDefault().toString();
            } else result = Locale.getDefault().toString();
        } else {
            result = Locale.getDefault().toString();
        }

        return result;
    }
}
