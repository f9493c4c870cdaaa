package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.widget.FrameLayout;

import com.seldedex.mobile.browser.analytics.BrowserStatsTracker;
import com.seldedex.mobile.browser.settings2.BrowserSettings;
import com.seldedex.mobile.browser.util.BrowserUtils;
import com.seldedex.mobile.browser.rss.Item;
import com.seldedex.mobile.browser.rss.RSSDAO;
import com.seldedex.mobile.browser.rss.RSSDataChangeListener;
import com.seldedex.mobile.browser.rss.RSSFeedManager;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RssCardBase extends FrameLayout implements SpeedDialComponent, CardLifecycle {

    protected List<Item> items;
    protected List<String> feedUrls;
    protected int feedCount;
    protected RSSDataChangeListener dataListener;
    protected boolean visible;
    protected Context context;
    protected RSSDAO dao;
    protected RSSFeedManager feedManager;
    protected String cardId;
    protected CardView cardView;

    @SuppressWarnings("UnusedDeclaration")
    private RssCardBase(Context context) {
        super(context);
    }

    public RssCardBase(Context context, Bundle cardProperties) {
        this(context);

        this.context = context;
        dao = RSSDAO.getInstance(this.context);
        // cardProperties must not be null here, unlike in PartnerIconView; a missing "uniqueId"
        // gives an empty card id.
        cardId = cardProperties.getString("uniqueId", "");

        feedCount = cardProperties.getInt("feedCount"); // total number of items (combined for all feeds)
        // The seconds value is turned into milliseconds in an int, so values above about 2,147,483
        // seconds overflow.
        int refreshInterval = cardProperties.getInt("refreshInterval") * 1000; // in millisecs
        int perUrlcount = cardProperties.getInt("feedCountPerUrl"); // number of items in each feed that must be cached
        feedManager = RSSFeedManager.getInstance(getContext());
        feedUrls = cardProperties.getStringArrayList("feedUrls");

        List<String> feeds = cardProperties.getStringArrayList("feedInfo");
        if (feeds != null) {
            for (String feed : feeds) {

                String category = "", imgUrl = "", source = "", dateFormat = "";

                // Each entry is "url#@#category#@#imgUrl#@#source#@#dateFormat"; trailing fields
                // may be left out and default to empty, and more than five fields leaves dateFormat
                // empty.
                String[] values = feed.split("#@#");

                if (values.length == 5) dateFormat = values[4];
                if (values.length >= 4) source = values[3];
                if (values.length >= 3) imgUrl = values[2];
                if (values.length >= 2) category = values[1];

                // A feed is registered only when its URL part is non-empty, but the image
                // pre-fetch below still runs for every entry.
                if (values.length > 0 && !values[0].isEmpty())
                    feedManager.registerFeed(values[0], category, refreshInterval, perUrlcount,
                        cardId, imgUrl, source, dateFormat, feedUrls);

                // pre-fetch fall-back image; the response is not handled
                Picasso.with(context).load(imgUrl).fetch();
            }
        }

        // createListener is overridden by subclasses and runs from this constructor, before
        // subclass fields are initialised, so overrides may use only base-class state.
        createListener();

        if (dataListener != null) dataListener.registerReceiver(context);


        // register this card id as a Content card with Stats tracker
        BrowserStatsTracker tracker = BrowserStatsTracker.getInstance();
        tracker.addContentCard(cardId);
        BrowserSettings settings = BrowserSettings.getInstance(context);
        // Saves the tracker's full content-card list after each card adds itself, so the stored
        // list grows with each card created.
        settings.saveList("content-card-ids", tracker.getContentCards());

    }

    protected void createListener() {

    }


    @Override
    public final void setActive(boolean active) {

    }

    @Override
    public void relayoutIfCentered() {

    }

    @Override
    public void onScroll(int offset) {

    }

    @Override
    public void onDestroy() {
        if (dataListener != null) dataListener.unregisterReceiver(context);
    }

    @Override
    public final void onPause() {

    }

    @Override
    public final void onResume() {

    }

    @Override
    public final void resumeComponent() {
        // visible is set to false before it is tested, so the !visible check always passes; only
        // items decides whether onCardResumed runs.
        visible = false;
        if (items != null && !visible) {
            BrowserUtils.onCardResumed(this);
        }
    }

    @Override
    public final void pauseComponent() {
        // pauseComponent sets visible to true, the reverse of what the name suggests; FetchRssTask
        // reads this flag to decide whether to show the card.
        visible = true;
        BrowserUtils.onCardPaused(this);
    }

    @Override
    public CardView getCardView() {
        return cardView;
    }

}
