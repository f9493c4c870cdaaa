/*
 * Holds the tabs of one mode in two forms, live LightningView tabs and saved TabEntry records, and
 * savedMode picks which form the count, keys, removal and saving work on. currentIndex tracks the
 * selected position, and removeTab shifts it so it keeps pointing at the same tab or a neighbour.
 * Removing or clearing live tabs also drops their thumbnails from the shared memory cache and
 * destroys them. saveState writes id-and-URL pairs and the current index into settings when
 * restoring closed tabs is enabled.
 */
package com.seldedex.mobile.browser.tabs;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.seldedex.mobile.browser.LightningView;
import com.seldedex.mobile.browser.analytics.BrowserStatsTracker;
import com.seldedex.mobile.browser.settings2.BrowserSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class TabList {
    /**
     * Final, so other code shares and changes this same list instance.
     */
    public final List<LightningView> liveTabs = new ArrayList<>();
    public List<TabEntry> savedTabs = new ArrayList<>();
    public boolean savedMode = false;
    /**
     * -1 means no tab is selected.
     */
    public int currentIndex = -1;

    /**
     * Live tabs are keyed by id and saved entries by URL; loadTaskViewData in the stacked switcher
     * matches saved entries against these URLs.
     */
    public final List<String> getKeys() {
        List<String> keys = new ArrayList<>();
        if (savedMode) {
            for (TabEntry entry : savedTabs) {
                keys.add(entry.url);
            }
        } else {
            for (LightningView view : liveTabs) {
                keys.add(view.id);
            }
        }
        return keys;
    }


    public final LightningView getTab(int position) {
        // Returns null instead of throwing for any position outside the live list, whatever
        // savedMode is.
        return 0 <= position && position < liveTabs.size()
                ? liveTabs.get(position)
                : null;
    }

    /**
     * Finds the LightningView whose id matches the parameter, ignoring case, otherwise returns
     * null.
     *
     * @param id the id of the tab to find in the tab list
     * @return return null if not found in the tab list
     */
    public final LightningView findTab(String id) {
        for (LightningView view : liveTabs) {
            // A null view id is not guarded here and throws; view ids must be non-null.
            if (view.id.equalsIgnoreCase(id)) {
                return view;
            }
        }

        return null;
    }

    /**
     * Counts whichever list savedMode selects, so removeTab and saveState range over that list.
     */
    public final int getTabCount() {
        return savedMode ? savedTabs.size() : liveTabs.size();
    }

    public final void removeTab(int position, boolean clearCache) {
        int count = getTabCount();

        if (position >= count || position < 0) {
            return;
        }

        // In saved mode tab stays null, which sends the removal to savedTabs below.
        LightningView tab = savedMode ? null : liveTabs.get(position);

        // Keeps the selection valid: removing the selected tab selects the tab that moves into its
        // place, or the previous one if it was last. For example, with 3 tabs and index 2
        // selected, removing 2 gives 1, and removing the only tab gives -1; a selection after the
        // removed position shifts down by one.
        if (currentIndex == position)
            currentIndex = count > 1
                    ? position == --count
                    ? position - 1
                    : position
                    : -1;

        else if (currentIndex > position)
            --currentIndex;

        if (tab != null) {
            // Only the memory copy of the thumbnail is removed here; removeBitmap leaves the disk
            // cache alone.
            TabManager.getInstance().thumbnails.removeBitmap(tab.id);
            this.liveTabs.remove(position);

            if (clearCache) {
                tab.clearCache();
            }

            tab.destroy();

            // Returning here keeps a live removal from also removing a saved entry at the same
            // position.
            return;
        }

        savedTabs.remove(position);
    }

    /**
     * Destroys every live tab whatever savedMode is, then empties both lists and clears the
     * selection.
     */
    public final void clearTabs(boolean clearCache) {
        LightningView tab;
        for (int size = this.liveTabs.size(), position = 0; position < size; ++position) {
            tab = this.liveTabs.get(position);
            // Null entries are skipped here but are still dropped by the clear below.
            if (tab != null) {
                TabManager.getInstance().thumbnails.removeBitmap(tab.id);

                if (clearCache) {
                    tab.clearCache();
                }

                tab.destroy();
            }
        }
        this.liveTabs.clear();
        this.savedTabs.clear();
        this.currentIndex = -1;
    }

    public final void saveState(Context context) {
        final BrowserSettings settings = BrowserSettings.getInstance(context);
        // The final tab count is recorded even when restoring is off.
        BrowserStatsTracker.getInstance().putUsage("finalTabCount", getTabCount());
        if (settings.isRestoreClosed()) {
            int count = getTabCount();

            // Each entry is an id and a URL joined by a space and followed by the separator, so a
            // non-empty string ends with a separator and an empty list saves an empty string.
            String tabsToSave = "";

            LightningView tab;

            // In saved mode the saved entries are written, each under a new tab id.
            for(int position = 0; position < count; ++position) {
                tab = savedMode ? null : this.getTab(position);
                // Entries with an empty or null URL are skipped; the index saved below is still a
                // position in the full list.
                if (savedMode && !TextUtils.isEmpty(savedTabs.get(position).url))
                    tabsToSave += UUID.randomUUID() + " " + savedTabs.get(position).url + "|$|SEPARATOR|$|";
                else if (tab != null && !TextUtils.isEmpty(tab.getUrl()))
                    tabsToSave += tab.id + " " + tab.getUrl() + "|$|SEPARATOR|$|";
            }

            // Stored as it is, so -1 is stored when nothing is selected.
            settings.putInt("lastOpenTabIndex", this.currentIndex);
            settings.putString("memory", tabsToSave);
        }
    }

    /**
     * Called when an activity takes this list: its live tabs, not saved entries, are used.
     */
    public void setActive(boolean active) {
        // Passing false switches the list to its saved entries.
        savedMode = !active;
    }

    /**
     * Pauses each non-null live tab; saved entries have nothing to pause.
     */
    public final void pauseAll() {
        for (int size = this.liveTabs.size(), i = 0; i < size; ++i) {
            if(liveTabs.get(i) != null)
                liveTabs.get(i).pause();
        }
    }

    /**
     * A tab kept as data rather than as a live view; as a non-static inner class, each entry holds
     * a reference to its TabList.
     */
    public final class TabEntry {
        public final String url;
        public final String title;
        final String path;
        final Bitmap favicon;
        public final Bundle state;

        public TabEntry(String url, String title, String path, Bitmap favicon, Bundle state) {
            this.url = url;
            this.title = title;
            this.path = path;
            this.favicon = favicon;
            this.state = state;
        }

    }
}
