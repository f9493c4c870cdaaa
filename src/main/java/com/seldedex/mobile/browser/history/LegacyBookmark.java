/*
 * Plain holder for one history or bookmark row. Equality and hashing use historyId, url, title,
 * icon and iconRes but ignore note, hint and flags, and sorting is by title alone.
 */
package com.seldedex.mobile.browser.history;

import android.graphics.Bitmap;

public final class LegacyBookmark implements Comparable {
    /**
     * Set from the history table's id column; the constructors leave it at 0.
     */
    int historyId = 0;
    public String url = "";
    public String title = "";
    public String note = "";
    public Bitmap icon = null;
    private String hint = "";
    public int iconRes = 0;
    public int flags = 0;

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LegacyBookmark other = (LegacyBookmark) o;
        if (this.historyId != other.historyId) {
            return false;
        }
        if (this.iconRes != other.iconRes) {
            return false;
        }
        if (this.icon != null) {
            if (!this.icon.equals(other.icon)) {
                return false;
            }
        } else if (other.icon != null) {
            return false;
        }
        if (!this.title.equals(other.title) || !this.url.equals(other.url)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int iconHash;
        int result = this.historyId;
        // A chain multiplied by 31 over the same fields equals checks, with a missing icon counted
        // as 0, so equal objects hash alike.
        int fieldsHash = ((((result * 31) + this.url.hashCode()) * 31) + this.title.hashCode()) * 31;
        if (this.icon != null) {
            iconHash = this.icon.hashCode();
        } else {
            iconHash = 0;
        }
        return ((fieldsHash + iconHash) * 31) + this.iconRes;
    }

    @Override
    public final int compareTo(Object o) {
        // String.compareTo is case-sensitive, so "Zoo" sorts before "apple"; an argument of
        // another type throws ClassCastException.
        LegacyBookmark other = (LegacyBookmark) o;
        return this.title.compareTo(other.title);
    }

    public LegacyBookmark() {
    }

    public LegacyBookmark(String url, String title) {
        this.url = url;
        this.title = title;
        this.icon = null;
    }

    public LegacyBookmark(String url, String title, int iconRes) {
        this.url = url;
        this.title = title;
        this.icon = null;
        this.iconRes = iconRes;
    }

    @Override
    public final String toString() {
        // The string form is only the title.
        return this.title;
    }
}
