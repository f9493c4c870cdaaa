/*
 * Defines four screen orientations, each carrying an integer from 0 to 3 and a label equal to the
 * constant's name.
 */
package com.seldedex.android.support.logging;

public final class ScreenOrientations {
    public enum Orientation {
        PORTRAIT (0, "PORTRAIT"),
        LANDSCAPE (1, "LANDSCAPE"),
        REVERSE_PORTRAIT (2, "REVERSE_PORTRAIT"),
        REVERSE_LANDSCAPE(3, "REVERSE_LANDSCAPE");

        public String label;
        private int value;

        Orientation(int v, String label) {
            this.value = v;
            this.label = label;
        }
    }
}
