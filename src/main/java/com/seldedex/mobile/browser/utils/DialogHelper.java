package com.seldedex.mobile.browser.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import com.seldedex.mobile.browser.utl.R;

/**
 * Gives the app's dialogs the colours of the current theme.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    public static final class DialogStyler {

        private DialogStyler() {
        }

        /**
         * The colour a theme attribute resolves to, such as R.attr.colorAccent.
         */
        public static int getThemeColor(Context context, int attr) {
            TypedValue value = new TypedValue();
            // With resolveRefs true, a reference is followed to its final value. The data is a
            // colour only when the attribute holds a colour.
            context.getTheme().resolveAttribute(attr, value, true);
            return value.data;
        }

        /**
         * Call after show(): the buttons take the accent colour and the message the primary text
         * colour.
         */
        public static void styleDialog(Context context, AlertDialog dialog) {
            int accent = getThemeColor(context, R.attr.colorAccent);
            int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
                    DialogInterface.BUTTON_NEUTRAL};
            for (int which : buttons) {
                // Before show() the buttons do not exist yet and getButton gives null. Missing
                // buttons are skipped.
                Button button = dialog.getButton(which);
                if (button != null) {
                    button.setTextColor(accent);
                }
            }
            // The message view exists only for dialogs built with a message.
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            TypedValue textColor = new TypedValue();
            // A theme without primaryTextColor keeps the dialog's own text colour.
            if (message != null && context.getTheme().resolveAttribute(R.attr.primaryTextColor, textColor, true)) {
                message.setTextColor(textColor.data);
            }
        }
    }
}
