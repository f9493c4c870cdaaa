/*
 * Orders files newest first by comparing the second file's modification time to the first's, so
 * findConfigFile can take index 0.
 */
package com.seldedex.android.support.logging;

import java.io.File;
import java.util.Comparator;

final class LastModifiedComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        final File f1 = (File) o1;
        Long f1LM = f1.lastModified();
        final File f2 = (File) o2;
        Long f2LM = f2.lastModified();
        return f2LM.compareTo(f1LM);
    }
}
