/*
 * File filter that accepts readable files whose whole name matches the regex, since String.matches
 * anchors at both ends.
 */
package com.seldedex.android.support.logging;

import java.io.File;
import java.io.FileFilter;

final class NameMatchFilter implements FileFilter {

    final String pattern;

    NameMatchFilter(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public final boolean accept(File file) {
        boolean valid = false;
        String filename = file.getName();
        if (filename.matches(pattern) && file.canRead()) valid = true;
        return valid;
    }
}
