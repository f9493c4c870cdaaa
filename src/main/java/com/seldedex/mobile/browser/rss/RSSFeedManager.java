/*
 * Keeps an in-memory registry of RSS feeds, downloads each one when it is due, stores its items
 * through RSSDAO and sends a local broadcast when the newest item of a feed group changes.
 * registerFeed adds feeds to a concurrent map. A scheduled task calls checkForNextRequest every
 * minute, and it uses per-URL last-request timestamps in shared preferences to choose which feeds
 * to pass to makeRequest. Refreshes run only while more activities have started than stopped, so
 * nothing is fetched until this object receives activity start callbacks. Parsing and storage run
 * in an AsyncTask, and the timestamp is written once a successful response arrives.
 */
package com.seldedex.mobile.browser.rss;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.seldedex.mobile.browser.util.BrowserUtils;
import com.squareup.okhttp.HttpUrl;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;
import retrofit.SimpleXmlConverterFactory;
import retrofit.http.GET;
import retrofit.http.Url;

public class RSSFeedManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Number of newest stored items read back after each refresh; their images are prefetched with
     * Picasso when the newest item has changed.
     */
    private static final int IMAGE_CACHE_COUNT = 3;
    final Context mContext;
    final RSSDAO mRSSDAO;
    /**
     * Suffix of the preference key, appended to the URL's hash code; a hash of 42 gives the key
     * "42-lastRequestTS".
     */
    private static final String LAST_REQUEST_TS = "-lastRequestTS";
    private static final String TAG = "RSSFeedManager";
    /**
     * Registered feeds keyed by their exact URL string, so two spellings of the same address are
     * two separate feeds.
     */
    private final ConcurrentHashMap<String, RSSFeed> mFeedsMap;
    private static RSSFeedManager instance;
    /**
     * Counts of activity starts and stops, moved only by the lifecycle callbacks below; comparing
     * them decides visibility.
     */
    private int started, stopped;
    private final SharedPreferences mSharedPreferences;

    /**
     * Creates the single instance on first use; later calls ignore the passed context and return
     * the existing instance.
     */
    public static RSSFeedManager getInstance(Context pContext) {
        if (instance == null) {
            instance = new RSSFeedManager(pContext);
        }
        return instance;
    }

    private RSSFeedManager(final Context pContext) {
        // The application context is stored so that the long-lived singleton does not hold on to
        // the caller's activity.
        mContext = pContext.getApplicationContext();
        mFeedsMap = new ConcurrentHashMap<String, RSSFeed>();
        mRSSDAO = RSSDAO.getInstance(mContext);
        mSharedPreferences = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Starts polling with no initial delay; with a fixed delay, each run starts one minute
        // after the previous run ends, so runs never overlap.
        final ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(5);
        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                checkForNextRequest();
            }
        }, 0, 1, TimeUnit.MINUTES);
    }

    /**
     * Registers an RSS feed in the RSSManager's current list of feeds
     * @param url - The RSS feed url to be registered
     * @param category - The category associated with this RSS feed
     * @param pRefreshInterval - The refresh interval for this RSS feed
     * @param pFeedCountPerUrl - defines how many feeds will be pulled for this URL from the RSS feed
     * @param id - an internal identifier sent along when the data of this RSS feed changes
     * @param pFallbackImgUrl - A fall back image url string
     * @param pSource - RSS feed source
     * @param pDateFormat - RSS feed date format
     * @param pUrlsInGroup - a list of URLs belonging to this RSS feed group
     */
    public void registerFeed(final String url, final String category, final long pRefreshInterval,
                             final int pFeedCountPerUrl, final String id, final String pFallbackImgUrl,
                             final String pSource, final String pDateFormat, final List<String> pUrlsInGroup) {
        // A URL that is already registered is ignored, so the settings from the first registration
        // (interval, count, id) stay in effect.
        if (!mFeedsMap.containsKey(url)) {
            final String protocol = BrowserUtils.getProtocol(url);
            final String domain = BrowserUtils.getHost(url);
            // Checks only the scheme and host rebuilt from the URL, the same pieces makeRequest
            // later uses as the Retrofit base URL; if they do not parse, the feed is not stored.
            if (HttpUrl.parse(protocol+"://"+domain) == null) {
                Log.d(TAG, "makeRequest: Bad feed url - " + url + ", will not register it, unable to retreive protocol: " + protocol + " OR unable to retrieive domain: " + domain);
                return;
            }
            final RSSFeed feed = new RSSFeed(url, category, pRefreshInterval, pFeedCountPerUrl, id, pFallbackImgUrl, pSource, pDateFormat, pUrlsInGroup);
            mFeedsMap.put(url, feed);
            // A feed registered while the app is visible is checked at once instead of waiting up
            // to a minute for the next scheduled run.
            if (isApplicationVisible()) {
                checkIfTimeToRefreshFeed(feed);
            }
        }
    }

    public RSSFeed getRSSFeed(final String pUrl) {
        return mFeedsMap.get(pUrl);
    }

    /**
     * A feed is due once its last request time plus its interval has passed. With a stored time of
     * 1,000,000 ms and an interval of 600,000 ms, it is fetched when the clock reaches 1,600,000;
     * a feed that was never fetched reads 0 and is due at once.
     */
    private void checkIfTimeToRefreshFeed(final RSSFeed feed) {
        long lastFeedTS = getFeedLastTS(feed.url);
        if ((lastFeedTS + feed.refreshInterval) <= System.currentTimeMillis()) {
            makeRequest(feed);
        }
    }

    private long getFeedLastTS(final String pUrl) {
        // Reads the key built from the URL's hash code and LAST_REQUEST_TS; a missing key yields
        // 0.
        return mSharedPreferences.getLong(pUrl.hashCode() + LAST_REQUEST_TS, 0);
    }

    final void setFeedLastTS(final String pUrl) {
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so the next check already sees the new time.
        mSharedPreferences.edit().putLong(pUrl.hashCode() + LAST_REQUEST_TS, System.currentTimeMillis()).apply();
    }

    /**
     * Runs on the scheduler thread while registerFeed writes the map from the caller's thread; the
     * concurrent map lets both go on, and the catch keeps an error from ending the repeating task.
     */
    final void checkForNextRequest() {
        if (isApplicationVisible()) {
            try {
                final Collection<RSSFeed> feeds = mFeedsMap.values();
                // check if it's time to make a new request for each feed
                for (RSSFeed feed : feeds) {
                    checkIfTimeToRefreshFeed(feed);
                }
            } catch (final Exception e) {
                Log.e(TAG, "checkForNextRequest: Error processing the list of registered feeds. e:" + e.getMessage());
            }
        }
    }

    private void makeRequest(final RSSFeed feed) {
        final RSSClient myApiService =
                new Retrofit.Builder()
                        .baseUrl(BrowserUtils.getProtocol(feed.url) + "://" + BrowserUtils.getHost(feed.url))
                        .addConverterFactory(SimpleXmlConverterFactory.create())
                        .build()
                        .create(RSSClient.class);
        final Call<Rss> call = myApiService.getXML(feed.url);

        // enqueue runs the call asynchronously and reports through onResponse or onFailure.
        // Neither the failure path nor a non-success status updates the timestamp, so the feed
        // stays due and is tried again on the next one-minute run.
        call.enqueue(new Callback<Rss>() {

            @Override
            public void onResponse(Response<Rss> response, Retrofit retrofit) {
                if (!response.isSuccess()) {
                    Log.d(TAG, "RSS response error. e:" + response.message() + " Error code: " + response.code());
                } else {
                    final Rss rss = response.body();
                    new AsyncTask<Void,Void,Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... voids) {
                            // The group's newest stored item is read before the new items are
                            // saved, so it can be compared with the newest item after the save.
                            final List<Item> oldFeedlatestItemsList =
                                    mRSSDAO.getRSSItems(feed.urlsInGroup, 1);
                            // The date format is looked up again in the registry by URL and passed
                            // to the DAO along with the items.
                            String dateFormat = getRSSFeed(feed.url).getDateFormat();
                            List<Item> feedItems = new ArrayList<>();
                            for (Item item : rss.mChannel.rssItems) {  // at most add x item urls per feed
                                // A negative feedCountPerUrl means no limit. Otherwise only the
                                // first that many channel items are kept: a limit of 5 on a
                                // 20-item channel stores items 0–4, and a limit of 0 stores none.
                                if (feed.feedCountPerUrl >= 0 && feedItems.size() >= feed.feedCountPerUrl) {
                                    break;
                                }
                                // Each item is tagged with its feed URL and given an image URL
                                // before storage; an item without a publication date takes its
                                // update date.
                                item.setFeedUrl(feed.url);
                                item.setImgUrl(extractImageUrlFromItem(item));
                                if (item.getPubDate() == null) {
                                    item.setPubDate(item.getUpdateDate());
                                }
                                feedItems.add(item);
                            }
                            mRSSDAO.addRSSItems(feedItems, feed.url, dateFormat);
                            // Reads the newest items across every URL in the group, so new items
                            // from any member feed can count as a change.
                            final List<Item> storedFeedItems = mRSSDAO.getRSSItems(feed.urlsInGroup, IMAGE_CACHE_COUNT);
                            boolean isUpdated = false;
                            if (storedFeedItems != null && storedFeedItems.size() > 0) {
                                // The group counts as updated unless the newest item's link and
                                // publication date both match the earlier read, compared ignoring
                                // case. If items exist now but none existed before, that is also
                                // an update; if nothing is stored, it is not.
                                if (oldFeedlatestItemsList != null && oldFeedlatestItemsList.size() > 0
                                        && oldFeedlatestItemsList.get(0).getLink().equalsIgnoreCase(storedFeedItems.get(0).getLink())
                                        && oldFeedlatestItemsList.get(0).getPubDate().equalsIgnoreCase(storedFeedItems.get(0).getPubDate())) {
                                    // the latest item is unchanged, nothing to notify
                                } else {
                                    isUpdated = true;
                                    // Cache the last x News feed images
                                    for (final Item storedItem : storedFeedItems) {
                                        if (!TextUtils.isEmpty(storedItem.getImgUrl())) {
                                            // fetch() downloads the image into Picasso's cache
                                            // without showing it, so later displays can load it
                                            // from the cache.
                                            Picasso.with(mContext).load(storedItem.getImgUrl()).fetch();
                                        }
                                    }
                                }
                            }
                            return isUpdated;
                        }

                        @Override
                        protected void onPostExecute(Boolean isUpdated) {
                            super.onPostExecute(isUpdated);
                            if (isUpdated) {
                                // send a local broadcast
                                final Intent intent = new Intent("com.seldedex.mobile.browser.INTENT_RSS_DATA_UPDATED");
                                intent.putExtra("com.seldedex.mobile.browser.INTENT_EXTRA_RSS_ID", feed.id);
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            }
                        }
                    }.execute();
                    // The timestamp is written as soon as the background task is started, not when
                    // it finishes, so the next check already treats this feed as fresh.
                    setFeedLastTS(feed.url);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.d(TAG, "List access failure: " + t.getMessage());
            }
        });
    }

    /**
     * Returns the first image URL it finds, checked in this order: first media content link, image
     * link, image url tag, enclosure link, an <img> src inside the encoded content, first media
     * thumbnail link, an <img> src inside the description. Returns an empty string, never null,
     * when none is found.
     */
    final String extractImageUrlFromItem(final Item item) {
        String rssItemUrl;
        if (item.getMediaContent() != null && item.getMediaContent().size() > 0 && item.getMediaContent().get(0).getLink() != null) {
            return item.getMediaContent().get(0).getLink();
        }
        if (item.getImage() != null) {
            if (item.getImage().getLink() != null) {
                return item.getImage().getLink();
            }
            if (item.getImage().getUrlTag() != null) {
                return item.getImage().getUrlTag();
            }
        }
        if (item.getEnclosure() != null && item.getEnclosure().getLink() != null) {
            return item.getEnclosure().getLink();
        }
        if (item.getContentEncoded() != null) {
            rssItemUrl = extractImgUrlFromString(item.getContentEncoded());
            if (!TextUtils.isEmpty(rssItemUrl)) {
                return rssItemUrl;
            }
        }
        if (item.getMediaThumbnail() != null && item.getMediaThumbnail().size() > 0 && item.getMediaThumbnail().get(0).getLink() != null) {
            return item.getMediaThumbnail().get(0).getLink();
        }
        if (item.getDescription() != null) {
            rssItemUrl = extractImgUrlFromString(item.getDescription());
            if (!TextUtils.isEmpty(rssItemUrl)) {
                return rssItemUrl;
            }
        }
        return "";
    }

    /**
     * Finds the first "<img", then the first "src=" after it. The character after "src=" is taken
     * as the opening quote, and the URL runs up to the next copy of that character. For <img
     * class="x" src='a.jpg'> the quote is ' and the result is a.jpg. Text with no <img, no src= or
     * no closing quote gives "".
     */
    private String extractImgUrlFromString(String imgTag) {
        String imgUrl = "";
        int imgIdx = imgTag.indexOf("<img");
        if (imgIdx >= 0) {
            imgTag = imgTag.substring(imgIdx);
            int urlStartIdx = imgTag.indexOf("src="), urlEndIdx;
            if (urlStartIdx < 0) {
                return imgUrl;
            }
            urlStartIdx += 5;
            // the url ends at the same quote character that opened it
            urlEndIdx = imgTag.indexOf(imgTag.substring(urlStartIdx-1, urlStartIdx), urlStartIdx);
            if (urlEndIdx < 0) {
                return imgUrl;
            }
            imgUrl = imgTag.substring(urlStartIdx, urlEndIdx);
        }
        if (TextUtils.isEmpty(imgUrl)) {
            imgUrl = "";
        }
        return imgUrl;
    }


    /**
     * The app counts as visible while more activities have started than stopped: two starts and
     * one stop give 2 > 1, so polling and immediate checks run.
     */
    private boolean isApplicationVisible() {
        return started > stopped;
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityDestroyed(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }
    @Override
    public void onActivityStopped(Activity activity) {
        stopped++;
    }

    public interface RSSClient {
        @GET
        Call<Rss> getXML(@Url String url);
    }


    /**
     * This class represents an RSS Feed
     */
    public class RSSFeed {

        /**
         * Fields are final and set once in the constructor. urlsInGroup lists the URLs whose
         * stored items are read together when deciding whether the group changed, and id is the
         * value sent in the update broadcast.
         */
        final String url, category,id, fallbackImgUrl, source, dateFormat;
        final long refreshInterval;
        final List<String> urlsInGroup;
        /**
         * A negative value keeps every channel item; the limit is applied in the loop in
         * makeRequest.
         */
        final int feedCountPerUrl;

        public RSSFeed(final String pUrl, final String pCategory, final long pRefreshInterval,
                       final int pFeedCountPerUrl, final String pId, final String pFallbackImgUrl, final String pSource,
                       final String pDateFormat, final List<String> pUrlsInGroup) {
            id = pId;
            url = pUrl;
            category = pCategory;
            refreshInterval = pRefreshInterval;
            feedCountPerUrl = pFeedCountPerUrl;
            fallbackImgUrl = pFallbackImgUrl;
            source = pSource;
            dateFormat = pDateFormat;
            urlsInGroup = pUrlsInGroup;
        }

        public String getFallbackImgUrl() {
            return fallbackImgUrl;
        }

        public String getCategory() {
            return category;
        }

        public String getSource() {
            return source;
        }

        public String getDateFormat() {
            return dateFormat;
        }
    }
}
