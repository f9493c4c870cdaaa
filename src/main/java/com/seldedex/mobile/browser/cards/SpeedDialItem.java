/*
 * One configured card: its type string and config arguments, plus the component built for it,
 * which stays null until built or when skipped.
 */
package com.seldedex.mobile.browser.cards;

import android.os.Bundle;

public final class SpeedDialItem {
    final String type;
    final Bundle args;
    SpeedDialComponent component;
    public SpeedDialItem(String type, Bundle args) {
        this.type = type;
        this.args = args;
    }
}
