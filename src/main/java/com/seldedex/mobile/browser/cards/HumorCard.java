/*
 * Shows comic strips from several RSS feeds as a horizontally paged card, columnCount images per
 * page. The constructor reconciles the stored feed selection with the known feed list and saves
 * it. A scroll with no items yet starts FeedLoadTask, which reads items for the selected feeds off
 * the UI thread, orders them by feed position and fills the ViewPager and page indicator. The
 * settings button opens a dialog backed by FeedSettingsAdapter, whose checked states the OK
 * handler turns back into selectedFeeds before a reload. PageChangeListener records the page, and
 * PageRefreshTask restores it after a relayout changes columnCount.
 */
package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldedex.mobile.browser.rss.RSSFeedManager;
import com.seldedex.mobile.browser.rss.RSSFeedManager.RSSFeed;
import com.seldedex.mobile.browser.settings2.BrowserSettings;
import com.seldedex.mobile.browser.utl.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class HumorCard extends RssCardBase {

    /**
     * Persistent store for the selected comic feed urls, read once in the constructor and written
     * after each change.
     */
    BrowserSettings feedStore;

    ViewPager viewPager;

    /**
     * Number of comic slots per pager page, read from a resource so it can differ by screen
     * configuration; refreshed on relayout.
     */
    int columnCount;

    /**
     * Feed urls the user has chosen, always a subset of feedUrls after construction; FeedLoadTask
     * reads items only for these.
     */
    List<String> selectedFeeds;

    /**
     * Last selected page while columnCount is below 2; PageRefreshTask uses it to find the
     * matching page after a relayout.
     */
    int singlePagePosition = 0;

    /**
     * Last selected page while columnCount is 2 or more; read by PageRefreshTask to restore
     * position.
     */
    int pageIndex = 0;

    HumorPagerAdapter pagerAdapter;

    private final View.OnClickListener imageClickListener = new ImageClickListener(this);

    public HumorCard(Context context, Bundle cardProperties) {
        super(context, cardProperties);

        LayoutInflater.from(context).inflate(R.layout.humor_card, this);

        cardView = (CardView) this.findViewById(R.id.humor_card);
        // Stays hidden until FeedLoadTask has delivered a non-empty item list.
        this.setVisibility(GONE);

        feedStore = BrowserSettings.getInstance(this.context);

        // colour the indeterminate progress bar
        ProgressBar loading = (ProgressBar) findViewById(R.id.processing_humorcard_indicator);
        // Multiplies every colour channel by zero and then adds the second value, so the spinner
        // draws in one flat colour.
        loading.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color.BLACK, 0x00FFFFFF));

        selectedFeeds = new ArrayList<>();
        // No stored selection means every known feed is selected.
        if (feedStore.getHumorSettings().size() == 0) {
            for (int i = 0; i < feedUrls.size(); i++) {
                selectedFeeds.add(feedUrls.get(i));
            }
        } else {
            selectedFeeds = feedStore.getHumorSettings();
            for (int i = 0; i < selectedFeeds.size(); i++) {
                // Drops stored urls that are no longer in feedUrls; i steps back so the element
                // shifted into slot i is checked too. For ["a", "x", "b"] with x unknown, x is
                // removed at i = 1, i returns to 0, and the next pass checks "b".
                if (!feedUrls.contains(selectedFeeds.get(i))) {
                    selectedFeeds.remove(i);
                    i--;
                }
            }
        }
        // Saves the reconciled selection so stale urls do not remain stored.
        feedStore.setHumorSettings(selectedFeeds);

        viewPager = (ViewPager) this.findViewById(R.id.humor_viewpager);

        columnCount = getResources().getInteger(R.integer.humor_card_count);

        pagerAdapter = new HumorPagerAdapter();

        viewPager.setAdapter(pagerAdapter);

        findViewById(R.id.comic_settings).setOnClickListener(new SettingsButtonListener(this));

        viewPager.addOnPageChangeListener(new PageChangeListener(this));
    }

    @Override
    public final void relayoutIfCentered() {
        // Rereads columnCount because a configuration change can alter it; getItemPosition returns
        // POSITION_NONE, so notifyDataSetChanged rebuilds every page with the new column count.
        viewPager.invalidate();
        columnCount = getResources().getInteger(R.integer.humor_card_count);
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }

        // rebuild the page indicator and restore the page position
        post(new PageRefreshTask(this));
    }

    @Override
    public final void onScroll(int scrollDistance) {
        // Loads items lazily on the first scroll; after that, items are set and no further load
        // starts here.
        if (items == null) {
            new FeedLoadTask().execute();
        }
    }

    /**
     * Rebuilds the indicator with one equal-weight strip per page, highlighting the first because
     * FeedLoadTask then jumps to page 0.
     */
    final void buildPageIndicator(int pageCount) {
        LinearLayout indicator = (LinearLayout) findViewById(R.id.page_indicator);
        indicator.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            LinearLayout page = new LinearLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
            page.setLayoutParams(params);
            page.setBackgroundColor(ContextCompat.getColor(context,
                    i == 0 ? R.color.current_page : R.color.regular_page));
            page.setOrientation(LinearLayout.HORIZONTAL);
            indicator.addView(page, i, params);
        }
    }

    final void updatePageIndicator(int currentPage) {
        if (items != null) {
            // A page index equal to the item count is pulled back by one before highlighting.
            if (currentPage == items.size()) {
                currentPage--;
            }
            LinearLayout indicator = (LinearLayout) findViewById(R.id.page_indicator);
            // Loops over the selected-feed count rather than the page count, so the null check
            // skips indices that have no strip.
            for (int i = 0; i < selectedFeeds.size(); i++) {
                if (indicator.getChildAt(i) != null) {
                    indicator.getChildAt(i)
                            .setBackgroundColor(ContextCompat.getColor(context,
                            i == currentPage ? R.color.current_page : R.color.regular_page));
                }
            }
        }
    }

    final class HumorPagerAdapter extends PagerAdapter {

        @Override
        public final int getCount() {
            if (items == null) {
                return 0;
            } else {
                // Pages are items divided by columnCount, rounded up: 5 items with 2 columns give
                // ceil(2.5) = 3 pages.
                return (int) (Math.ceil((double) items.size() / (double) columnCount));
            }
        }

        @Override
        public final boolean isViewFromObject(View v, Object obj) {
            // Each page object is the layout view itself, as returned by instantiateItem.
            return v == obj;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            ViewGroup layout = null;
            // With an empty list no layout is inflated and null is returned as the page object.
            if (!items.isEmpty()) {
                layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.humor_item, container, false);
                for (int i = 0; i < columnCount; i++) {
                    View child = layout.getChildAt(i);
                    if (child != null) {

                        // Maps a slot to a flat item index: page 2, slot 1, 2 columns gives 2 * 2
                        // + 1 = 5.
                        int index = position * columnCount + i;
                        if (index < items.size()) {
                            ((TextView) child.findViewById(R.id.comic_source))
                                    .setText(feedManager.getRSSFeed(items.get(index).getFeedUrl()).getSource());

                            String imageUrl = items.get(index).getDescription();
                            // Takes the url inside the first img src attribute of the description:
                            // for <p><img src="a.png"/> the first split leaves a.png"/> and the
                            // second keeps a.png. With no img tag, the url is null and no image is
                            // loaded.
                            String[] html = imageUrl.split("img src=\"");
                            if (html.length > 1) {
                                html = html[1].split("\"");
                                imageUrl = html[0];
                            } else {
                                imageUrl = null;
                            }

                            ImageView image = (ImageView) child.findViewById(R.id.humor_image);

                            if (!TextUtils.isEmpty(imageUrl)) {
                                Picasso.with(context)
                                        .load(imageUrl)
                                        .into(image, null);
                            }
                            // The tag carries the url, possibly null, to ImageClickListener, which
                            // opens it full screen.
                            image.setTag(imageUrl);
                            image.setOnClickListener(imageClickListener);
                        } else {
                            // Slots past the last item are removed and the add-comic view is shown
                            // in their place, so only a partly filled final page offers the
                            // picker.
                            layout.removeView(child);
                            View addComic = layout.findViewById(R.id.humor_add_comic);
                            addComic.setVisibility(View.VISIBLE);

                            addComic.findViewById(R.id.add_humor_card).setOnClickListener(new AddComicClickListener(HumorCard.this));
                        }
                    }
                }
                container.addView(layout);
            }
            return layout;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object obj) {
            container.removeView((View) obj);
        }

        @Override
        public final int getItemPosition(Object object) {
            // Forces the pager to drop and recreate every page on notifyDataSetChanged, needed
            // when items or columnCount change.
            return POSITION_NONE;
        }
    }

    /**
     * Backs the comic picker rows, one per entry of feedUrls, in the same order.
     */
    public final class FeedSettingsAdapter extends ArrayAdapter<String> {
        /**
         * Parallel to feedUrls, so index i is row i's tick; seeded from selectedFeeds and read by
         * ConfirmDialogListener on OK.
         */
        final boolean[] checkedStates;

        public FeedSettingsAdapter(Context context) {
            super(context, 0, feedUrls);
            checkedStates = new boolean[feedUrls.size()];
            // Every selected url is in feedUrls after the constructor's filtering, so indexOf
            // finds a valid slot.
            for (String url : selectedFeeds) {
                checkedStates[feedUrls.indexOf(url)] = true;
            }
        }

        @Override
        public final View getView(int position, View recycledView, ViewGroup parent) {
            if (recycledView == null) {
                recycledView = LayoutInflater.from(context).inflate(R.layout.humor_settings_item, parent, false);
            }

            TextView text = (TextView) recycledView.findViewById(R.id.humor_settings_text);
            RSSFeed feed = RSSFeedManager.getInstance(context).getRSSFeed(feedUrls.get(position));
            text.setText(feed.getSource());

            CheckBox check = (CheckBox) recycledView.findViewById(R.id.humor_settings_check);
            // The new listener is attached before setChecked below, so a recycled view's old
            // listener is replaced before the state change fires.
            check.setOnCheckedChangeListener(new BooleanCheckListener(this, position));

            // The first feed's row is greyed out and its checkbox cannot be clicked.
            check.setEnabled(position != 0);
            text.setEnabled(position != 0);
            check.setClickable(position == 0 ? false : true);

            // Shows the tick from selectedFeeds, not from checkedStates, each time the row is
            // bound.
            check.setChecked(selectedFeeds.contains(feedUrls.get(position)));

            return recycledView;
        }
    }

    final class FeedLoadTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object... none) {
            // Runs off the UI thread, reading items for the selected feeds and passing the
            // selection size as the second argument.
            List items = dao.getRSSItems(selectedFeeds, selectedFeeds.size());
            // Sorts by feed order; Collections.sort is stable, so items from one feed keep the
            // order the dao returned.
            Collections.sort(items, new FeedOrderComparator(HumorCard.this));
            return items;
        }

        @Override
        protected final void onPostExecute(Object newItems) {
            List itemList = (List) newItems;
            super.onPostExecute(itemList);
            // Runs on the UI thread; a null or empty result hides the whole card instead of
            // showing an empty pager.
            if ((itemList != null) && !itemList.isEmpty()) {
                items = itemList;
                pagerAdapter.notifyDataSetChanged();
                buildPageIndicator(pagerAdapter.getCount());
                if (!visible) {
                    setVisibility(View.VISIBLE);
                }
                findViewById(R.id.processing_humorcard).setVisibility(GONE);
                viewPager.setCurrentItem(0);
            } else {
                setVisibility(View.GONE);
            }
        }
    }
}
