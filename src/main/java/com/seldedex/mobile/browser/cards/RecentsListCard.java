/*
 * A recents card drawn as a list: up to ten recent pages in a grid with start gravity and no
 * vertical spacing. The constructor sets rowsToDisplay and itemLayoutRes before setItems is
 * called, so both are already in place when the items are loaded. calculateLayout takes the column
 * count and row height from resources. A long press on a row opens a dialog with three actions,
 * each handled by a listener that receives this card, the row's holder and the dialog. addBookmark
 * stores a bookmark and announces the change with a local broadcast.
 */
package com.seldedex.mobile.browser.cards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.seldedex.mobile.browser.analytics.BrowserStatsTracker;
import com.seldedex.mobile.browser.bookmarks.Bookmark;
import com.seldedex.mobile.browser.bookmarks.BookmarkManager;
import com.seldedex.mobile.browser.history.BookmarkStore;
import com.seldedex.mobile.browser.history.LegacyBookmark;
import com.seldedex.mobile.browser.util.BrowserUtils;
import com.seldedex.mobile.browser.utl.R;

import java.util.List;

/**
 * Speed dial card that shows the most recent web links / pages in a list
 *
 */

public class RecentsListCard extends LinkGridCard implements AdapterView.OnItemLongClickListener {
    static final String TAG = RecentsListCard.class.getSimpleName();

    public RecentsListCard(Context context, Bundle cardProperties) {
        super(context, cardProperties);
        setComponentTitle(getResources().getString(R.string.recents));
        // Sets the cap that calculateLayout applies to visibleRows.
        rowsToDisplay = 5;
        itemLayoutRes = R.layout.recents_list_item;
        setItems(loadItems(context));
        gridView.setGravity(Gravity.START);
        gridView.setVerticalSpacing(0);
        gridView.setOnItemLongClickListener(this);
    }

    // adds a bookmark for the given url and notifies listeners that bookmarks changed
    void addBookmark(String url, String title) {
        // A null or empty url is ignored, so no bookmark is stored and no broadcast is sent.
        if (!TextUtils.isEmpty(url)) {
            Context context = getContext();
            // Only the title and url carry values here; the other constructor arguments are zero.
            Bookmark bookmark = new Bookmark(0, 0, title, 0, url, 0);
            BookmarkManager.getInstance(context).addBookmark(bookmark);
            // A local broadcast reaches only receivers inside this app that are registered for
            // this action.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        BrowserStatsTracker.getInstance().countUsage("spRecentClickCount", true);
    }

    @Override
    protected final List<LegacyBookmark> loadItems(Context context) {
        // The returned instance is not used; getRecent is called statically afterwards.
        BookmarkStore.getInstance(context);
        // A fixed 10 items; with rowsToDisplay 5, the rows shown depend on recents_list_row_item_count.
        return BookmarkStore.getRecent(10, true);
    }

    @Override
    protected final void calculateLayout() {
        int itemsPerRow = getResources().getInteger(R.integer.recents_list_row_item_count);
        gridView.setNumColumns(itemsPerRow);
        // Rounds up, so a partly filled last row still counts, e.g. 10 items at 3 per row give
        // ceil(3.33) = 4 rows.
        totalRows = (int) Math.ceil((float) gridView.getAdapter().getCount() / itemsPerRow);
        // Caps the rows shown at rowsToDisplay, which the constructor sets to 5.
        visibleRows = totalRows >= rowsToDisplay ? rowsToDisplay : totalRows;
        rowHeight = (int) getResources().getDimension(R.dimen.recents_list_row_height);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows without a holder tag show no dialog, but the long press is still consumed below.
        if (view.getTag() != null) {
            final SpeedDialViewHolder holder = (SpeedDialViewHolder) view.getTag();
            final String url = holder.url;
            if (!TextUtils.isEmpty(url)) {
                // The view's context is cast to an Activity, which supplies both the layout
                // inflater and the host for the dialog.
                final Activity ctx = (Activity) view.getContext();
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                final View v = ctx.getLayoutInflater().inflate(R.layout.recents_long_press_dialog, null);
                builder.setView(v);
                // The dialog is created before its listeners are wired up so that each listener
                // can be handed it.
                final AlertDialog dialog = builder.create();
                TextView addDomainBookmark = (TextView) v.findViewById(R.id.add_domain_bookmark);
                String host = BrowserUtils.getHost(url);
                // Long hosts are cut to fit the label, e.g. a 42-character host shows its first 30
                // characters followed by "...".
                if (host.length() > 30) {
                    host = host.substring(0, 30) + "...";
                }
                addDomainBookmark.setText(String.format(getContext().getString(R.string.add_domain_bookmark), host));
                addDomainBookmark.setOnClickListener(new AddHostBookmarkListener(this, holder, dialog));
                v.findViewById(R.id.add_page_bookmark).setOnClickListener(new AddBookmarkListener(this, holder, dialog));
                v.findViewById(R.id.remove_recent).setOnClickListener(new RemoveRecentListener(this, holder, dialog));
                dialog.show();
            }
        }
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
