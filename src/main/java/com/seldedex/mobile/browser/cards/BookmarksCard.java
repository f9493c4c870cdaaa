/*
 * Bookmark speed-dial grid. Its tiles come either from all sorted bookmarks plus an Add tile, or
 * from the bookmarks directly inside the first configured folder, and index 0 holds an ad tile
 * while an ad is loaded. An optional BookmarkAdCard reports ad loads and removals back here; these
 * flip adLoaded and call onScroll(0) and updateButtons. A tile click either opens the add-bookmark
 * dialog or navigates, counts usage and may show a cached interstitial within
 * InterstitialManager's limits. onResume registers and onPause unregisters the bookmark-update
 * receiver, so the two calls must come in pairs.
 */
package com.seldedex.mobile.browser.cards;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.seldedex.mobile.browser.BrowserView;
import com.seldedex.mobile.browser.analytics.BrowserStatsTracker;
import com.seldedex.mobile.browser.bookmarks.Bookmark;
import com.seldedex.mobile.browser.bookmarks.BookmarkFolder;
import com.seldedex.mobile.browser.bookmarks.BookmarkManager;
import com.seldedex.mobile.browser.bookmarks.BookmarkNode;
import com.seldedex.mobile.browser.bookmarks.BookmarkPropertiesDialog;
import com.seldedex.mobile.browser.bookmarks.BookmarkUpdateWatcher;
import com.seldedex.mobile.browser.history.LegacyBookmark;
import com.seldedex.mobile.browser.util.BrowserUtils;
import com.seldedex.mobile.browser.utl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class BookmarksCard extends LinkGridCard
        implements BookmarkAdCard.AdLoadedListener,
        CardLifecycle {
    /**
     * One interstitial view per tile URL, created in onItemSelected and looked up on click.
     */
    private final Map<String, InterstitialAdView> adsByKey = new HashMap<String,
            InterstitialAdView>();
    private ArrayList<String> bookmarkFolders;
    /**
     * Set and cleared by the ad callbacks; both loadItems and getItemView read it to reserve
     * position 0 for the ad.
     */
    private boolean adLoaded;
    private LegacyBookmark adPlaceholder;
    private LegacyBookmark addItem;
    private String adUnitId;
    private BookmarkManager bookmarkManager;
    private BookmarkUpdateWatcher bookmarkUpdater;
    private InterstitialManager adSettings;
    private BookmarkAdCard adCard;

    public BookmarksCard(final Context context, final Bundle args,
                         final ScrollView
                                 scrollView) {
        super(context, args);
        if (args != null) {
            final String title = args.getString("title", "");
            // The title string is looked up by resource name, so a title of "Top" looks for a
            // string named "top"; a result of 0 means there is no such resource and the title is
            // left unchanged.
            final int compTitle = context.getResources()
                    .getIdentifier(title.toLowerCase(),
                            "string",
                            context.getPackageName()
                    );
            if (compTitle != 0) {
                setComponentTitle(context.getString(compTitle));
            }
            // When set, only the first listed folder supplies the tiles and no Add tile is added.
            bookmarkFolders = args.getStringArrayList("bookmarkFolders");
            adUnitId = args.getString("adUnitId");
        }
        // bookmarkManager, addItem and adPlaceholder must all be assigned before loadItems runs
        // below, since it reads each of them.
        bookmarkManager = BookmarkManager.getInstance(context);
        adSettings = InterstitialManager.getInstance(context);
        if (args != null) {
            // Defaults of 1, 2 and 5 fill in missing keys; without args the manager keeps its
            // current values.
            adSettings.impressionFrequency = args.getInt("impressionFreq", 1);
            adSettings.optOutThreshold = args.getInt("optOutThreshold", 2);
            adSettings.maxImpressions = args.getInt("maxImpressions", 5);
        }
        addItem = new LegacyBookmark();
        addItem.title = getContext().getString(R.string.add);
        // Marker URL that onItemClick recognises in order to open the add dialog instead of
        // navigating.
        addItem.url = "about:bookmark/add";
        addItem.icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_black_48dp);
        adPlaceholder = new LegacyBookmark();
        setItems(loadItems(context));
        bookmarkUpdater = new BookmarkUpdateWatcher(
                new BookmarkListRefreshListener(this));
        // adCard stays null without an ad unit id; onScroll and setActive check for that.
        if (!TextUtils.isEmpty(adUnitId)) {
            adCard = new BookmarkAdCard(getContext(), args, scrollView, this);
        }
    }

    @Override
    public final void onPause() {
        // Pairs with onResume; bookmark changes made while paused are not delivered here.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(bookmarkUpdater.receiver);
    }

    @Override
    public final void onResume() {
        // Refreshes on the local bookmarks-updated broadcast while the card is resumed.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(bookmarkUpdater.receiver,
                        new IntentFilter("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final void onItemClick(final AdapterView<?> adapterView, final View view, final
    int position,
                                  final long id) {
        // Untagged views are ignored.
        if (view.getTag() != null) {
            final String url = ((SpeedDialViewHolder) view.getTag()).url;
            // The Add tile opens an empty bookmark properties dialog with suggestions; the context
            // must be an Activity to supply the fragment manager.
            if ("about:bookmark/add".equalsIgnoreCase(url)) {
                final BookmarkPropertiesDialog dialog = BookmarkPropertiesDialog.newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("pref_bookmark_url", "");
                bundle.putString("pref_bookmark_title", "");
                bundle.putBoolean("show_suggestions", true);
                dialog.setArguments(bundle);
                dialog.show(((Activity) getContext()).getFragmentManager(), null);
            } else {
                super.onItemClick(adapterView, view, position, id);
                final BrowserStatsTracker tracker = BrowserStatsTracker.getInstance();
                tracker.countUsage("spBkClickCount", true);
                // Per-URL counts are kept only for URLs that have a host.
                if (BrowserUtils.getHost(url) != null) {
                    BrowserStatsTracker.incrementCount(url, tracker.spCounts);
                }
                // An interstitial is considered only for URLs that got an ad view in
                // onItemSelected.
                if (adsByKey.containsKey(url)) {
                    final InterstitialAdView interstitialAdView = adsByKey.get(url);
                    final InterstitialManager.InterstitialRecord record = interstitialAdView.record;
                    final long frequencyMillis = TimeUnit.DAYS.toMillis(adSettings.impressionFrequency);
                    // Debuggable builds measure the impression frequency in minutes instead of days.
                    final long interval =
                            (adSettings.appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                            ? TimeUnit.MINUTES.toMillis(adSettings.impressionFrequency) : frequencyMillis;
                    // Shown only when a record exists, the user has not opted out, fewer than
                    // maxImpressions have been shown, the interval has fully passed and the
                    // advertised package is not installed. For example, with frequency 1 in a
                    // release build and the ad last shown at t, it stays hidden until now exceeds
                    // t + 86,400,000 ms; at exactly that moment the >= still blocks it.
                    if (!(record == null || record.optedOut
                            || record.showCount >= adSettings.maxImpressions
                            || interval + record.lastShownTime >= System.currentTimeMillis()
                            || BrowserUtils.isAppInstalled(adSettings.appContext, record.packageId))) {
                        // The context must be a BrowserView; a false result from showInterstitial
                        // is reported as a miss.
                        if (((BrowserView) getContext()).showInterstitial(interstitialAdView, false)) {
                            interstitialAdView.tracker.reportStep(getContext(),
                                    "impression");
                        } else {
                            interstitialAdView.tracker.reportStep(getContext(), "miss");
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onAdLoaded(final int position) {
        // The flag is set before onScroll(0) and updateButtons run, so anything they rebuild sees
        // the new ad state; the index itself is not used.
        adLoaded = true;
        onScroll(0);
        updateButtons();
    }

    @Override
    public final void onAdRemoved(final int i) {
        adLoaded = false;
        onScroll(0);
        updateButtons();
    }

    @Override
    public final void onScroll(final int state) {
        super.onScroll(state);
        // The scroll state is passed on to the ad card as well.
        if (adCard != null) {
            adCard.onScroll(state);
        }
    }

    @Override
    public final void setActive(final boolean active) {
        // Only the ad card receives the active state.
        if (adCard != null) {
            adCard.setActive(active);
        }
    }

    @Override
    protected final void onItemSelected(final String url) {
        super.onItemSelected(url);
        // Created once per URL that the interstitial manager knows; later selections reuse the
        // cached view, and unknown URLs get none.
        if (adSettings.containsUrl(url) && !adsByKey.containsKey(url)) {
            final InterstitialAdView interstitialAdView = new InterstitialAdView(
                    getContext(),
                    adSettings.getRecord(url)
            );
            adsByKey.put(url, interstitialAdView);
        }
    }

    @Override
    protected final List<LegacyBookmark> loadItems(final Context context) {
        final List<LegacyBookmark> loadedItems;
        if (bookmarkFolders == null || bookmarkFolders.isEmpty()) {
            // The placeholder goes first and Add goes last, so bookmarks [A, B] with an ad loaded
            // become [placeholder, A, B, Add].
            loadedItems = bookmarkManager.getSortedBookmarks();
            if (adLoaded) {
                loadedItems.add(0, adPlaceholder);
            }
            loadedItems.add(addItem);
        } else {
            // Only the first configured folder is used.
            loadedItems = new ArrayList<>();
            // Folder mode has no Add tile; with an ad loaded and bookmarks [A, B] in the folder,
            // the list is [placeholder, A, B].
            if (adLoaded) {
                loadedItems.add(adPlaceholder);
            }
            final int bookmarkFolderId = bookmarkManager.store.findFolderId(
                    bookmarkFolders.get(0));
            // A non-positive id means the folder was not found, which leaves no bookmark tiles.
            if (bookmarkFolderId > 0) {
                for (BookmarkNode folder : bookmarkManager.getAllItems()) {
                    if (folder instanceof BookmarkFolder &&
                            folder.nodeId == bookmarkFolderId) {
                        for (BookmarkNode child : ((BookmarkFolder) folder).children) {
                            // Nested folders are skipped; only the folder's own bookmarks are tiles.
                            if (!(child instanceof Bookmark)) {
                                continue;
                            }
                            final Bookmark childItem = (Bookmark) child;
                            loadedItems.add(new LegacyBookmark(childItem.url,
                                    childItem.title
                            ));
                        }
                        // Stops at the first folder with the matching id.
                        break;
                    }
                }
            }
        }
        return loadedItems;
    }

    @Override
    protected final View getItemView(final int position, View convertView, final ViewGroup parent) {
        // Position 0 is the ad card only while adLoaded is set, matching the placeholder that
        // loadItems puts first under the same flag.
        if (adLoaded && position == 0) {
            return adCard;
        }
        return super.getItemView(position, convertView, parent);
    }
}
