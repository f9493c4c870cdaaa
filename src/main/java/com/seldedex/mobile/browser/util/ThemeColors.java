package com.seldedex.mobile.browser.util;

/**
 * Colours of the app theme as "#RRGGBB" text, for code that has no theme at hand. They are the
 * values of colorAccent and colorPrimary in res/values/colors_core.xml.
 */
public final class ThemeColors {

    private ThemeColors() {
    }

    /** The theme's accent, used for icon tiles. */
    public static String getThemeColor() {
        // Must match colorAccent in colors_core.xml. The two are not linked, so change both
        // together.
        return "#1E88E5";
    }

    /** The theme's primary colour, the background of tiles without an icon. */
    public static String getDefaultColor() {
        return "#1565C0";
    }
}
