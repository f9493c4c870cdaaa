/*
 * A link-grid speed dial card of recently visited pages. The constructor sets the title and loads
 * the items once, and each item click is counted as a recents click after the base handling.
 */
package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.seldedex.mobile.browser.analytics.BrowserStatsTracker;
import com.seldedex.mobile.browser.history.BookmarkStore;
import com.seldedex.mobile.browser.history.LegacyBookmark;
import com.seldedex.mobile.browser.utl.R;

import java.util.List;

/**
 * Speed dial card that shows the most recent web links / pages
 */

public final class RecentsCard extends LinkGridCard {

    public RecentsCard(Context context, Bundle cardProperties) {
        super(context, cardProperties);
        setComponentTitle(getResources().getString(R.string.recents));
        setItems(loadItems(context));
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // The base class handles the click first; only then is the usage counted.
        BrowserStatsTracker.getInstance().countUsage("spRecentClickCount", true);
    }

    @Override
    protected final List<LegacyBookmark> loadItems(Context context) {
        // The returned instance is not used; getRecent is called statically afterwards.
        BookmarkStore.getInstance(context);
        // Requests four items per displayed row, e.g. 3 display rows ask for 12 recent entries.
        return BookmarkStore.getRecent((getDisplayRows() * 4), true);
    }

}
