package com.seldedex.mobile.browser.util;

import android.content.DialogInterface;

/**
 * OK button of a message dialog: closes it.
 */
public class OkClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closes the dialog whichever button was pressed.
        dialog.dismiss();
    }
}
