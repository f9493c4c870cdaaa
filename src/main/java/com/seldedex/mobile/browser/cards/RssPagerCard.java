package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldedex.mobile.browser.rss.Item;
import com.seldedex.mobile.browser.rss.RSSDataChangeListener;
import com.seldedex.mobile.browser.rss.RSSFeedManager;
import com.seldedex.mobile.browser.utl.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Speed dial card that shows a pager with photos/news items from RSS feeds.
 */

public final class RssPagerCard extends RssCardBase {
    private Timer timer;
    private boolean fetching;
    List<Item> pendingItems;
    boolean hasPendingUpdate;
    long lastFetchTime;
    boolean userScrolled;
    ViewPager viewPager;
    RssPagerAdapter adapter;

    ImageView backToFirstButton;

    private final View.OnClickListener itemClickListener = new RssItemClickListener(this);

    public RssPagerCard(Context context, Bundle cardProperties) {
        super(context, cardProperties);

        LayoutInflater.from(context).inflate(R.layout.rss_card, this);
        cardView = (CardView) findViewById(R.id.rss_card);
        // The card stays hidden until the first non-empty fetch result makes it visible.
        setVisibility(GONE);

        viewPager = (ViewPager) findViewById(R.id.rss_viewpager);

        backToFirstButton = (ImageView) findViewById(R.id.back_to_first);
        backToFirstButton.setOnClickListener(new BackToFirstClickListener(this));
        adapter = new RssPagerAdapter();
        viewPager.setAdapter(adapter);
    }

    @Override
    protected final void createListener() {
        // RSS data update listener
        dataListener = new RSSDataChangeListener(cardId, new RssDataListener(this));
    }

    @Override
    public final void relayoutIfCentered() {
        cardView.getLayoutParams().height = (int) getResources().getDimension(R.dimen.rss_card_height);
        viewPager.invalidate();

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public final void onScroll(int offset) {
        // An even offset with data loaded starts auto-scroll; an odd offset or no data triggers a
        // fetch, which RssDataListener uses by passing 1.
        if (items != null && (offset & 1) != 1) {
            startAutoScroll();
        } else {
            if (!fetching) {
                // The fetching flag keeps more than one FetchRssTask from running at once;
                // onPostExecute clears it.
                fetching = true;
                new FetchRssTask().execute();
            }
        }
    }

    @Override
    public final void onDestroy() {
        stopAutoScroll();
        super.onDestroy();
    }

    private void startAutoScroll() {
        if (timer == null) {
            timer = new Timer();
            // Ticks every 10 s after a 10 s delay on a Timer thread; the tick posts to the UI
            // thread instead of touching the pager directly.
            timer.scheduleAtFixedRate(new AutoScrollTimerTask(), 10000, 10000);
        }
    }

    final void stopAutoScroll() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Viewpager adapter that provides the pages to show delivered RSS items
     */
    final class RssPagerAdapter extends PagerAdapter {
        final Map<Integer, RssImageTarget> itemViews = new HashMap<Integer, RssImageTarget>();

        public RssPagerAdapter() {
            viewPager.addOnPageChangeListener(new RssPageChangeListener(this, RssPagerCard.this));
        }

        // Returns the total number of pages, which is initially items.size() + 2.
        // The 1st page displays the last item, and the last page displays the 1st item so that
        // infinite scrolling could be possible. Note that updating 'items' does not actually
        // 'empty' the viewpager yet(!). That only happens when notifyDataSetChanged()
        // is called. page count is also calculated accordingly.
        @Override
        public final int getCount() {
            // With 3 items the count is 5: page 0 shows item 2, pages 1 to 3 show items 0 to 2,
            // and page 4 shows item 0.
            return items == null ? 0 : items.size() + 2;
        }



        // Get the current page. The 1st page displays the last item, and the last page
        // shows the 1st item.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = null;

            // With no items the method returns null and adds nothing to the container.
            if (!items.isEmpty()) {
                int itemIndex;
                // use a separate 'real positions' to determine positions in the pager.
                if (position == 0) {
                    itemIndex = items.size() - 1;
                } else if (position == getCount() - 1) {
                    itemIndex = 0;
                } else {
                    itemIndex = position - 1;
                }

                final Item item = items.get(itemIndex);

                // get an instance of the page layout and inflate
                view = LayoutInflater.from(context).inflate(R.layout.rss_item, container, false);

                // get views and set text content
                RSSFeedManager.RSSFeed feed = feedManager.getRSSFeed(item.getFeedUrl());
                ((TextView) view.findViewById(R.id.rss_category)).setText(feed.getCategory());
                ((TextView) view.findViewById(R.id.rss_title)).setText(item.getTitle());
                ((TextView) view.findViewById(R.id.rss_source)).setText(feed.getSource());
                ((TextView) view.findViewById(R.id.rss_time)).setText(item.getPubDate());
                ((TextView) view.findViewById(R.id.rss_pager)).setText(context.getString(R.string.rss_pagination, itemIndex + 1, items.size()));

                // optional description field
                View detail = view.findViewById(R.id.rss_detail);
                String text = item.getDescription();
                if (detail != null && !TextUtils.isEmpty(text)) {
                    // remove <img> or <img\/> elements from text
                    text = text.replaceAll("<img.+?/(img)*>", "");
                    ((TextView) detail).setText(Html.fromHtml(text));
                }

                // get the target image view;
                // it may or may not contain an RSS feed provided image
                ImageView image = (ImageView) view.findViewById(R.id.rss_image);

                // set the fall-back image URL as the image's tag, in case the actual item image
                // is not available.
                image.setTag(feedManager.getRSSFeed(item.getFeedUrl()).getFallbackImgUrl());

                String imgUrl = item.getImgUrl();
                View imagePlaceholder = view.findViewById(R.id.loading_placeholder);

                if (!TextUtils.isEmpty(imgUrl)) { // url not empty

                    // create an RssImageTarget and pass in the target image view
                    itemViews.put(position, new RssImageTarget(image, imagePlaceholder));
                    Picasso.with(context).load(imgUrl).into(itemViews.get(position));

                } else { // url empty, use the fall-back image
                    imagePlaceholder.setVisibility(GONE);
                    if (image != null && !TextUtils.isEmpty((String) image.getTag())) {
                        Picasso.with(context).load((String) image.getTag()).into(image, null);
                    }
                }


                // set up update button
                View update = view.findViewById(R.id.rss_update);
                update.setVisibility(hasPendingUpdate ? VISIBLE : GONE);
                update.setOnClickListener(new RssUpdateClickListener(this, RssPagerCard.this));

                // set an OnClickListener and tag for this view, so that we can browse to that
                // link when needed
                view.setOnClickListener(itemClickListener);
                view.setTag(item.getLink());
                container.addView(view);
            }

            return view;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Picasso.with(context).cancelRequest(itemViews.get(position));
            itemViews.remove(position);
            container.removeView((View) object);
        }

        @Override
        public final boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public final int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, which the
            // pending-update button and item swap rely on.
            return POSITION_NONE;
        }
    }


    private final class FetchRssTask extends AsyncTask<Void, Void, List<Item>> {

        @Override
        protected List<Item> doInBackground(Void... params) {
            return dao.getRSSItems(feedUrls, feedCount);
        }

        @Override
        protected void onPostExecute(List<Item> list) {
            super.onPostExecute(list);

            if (list != null && !list.isEmpty()) {
                if (items == null) {
                    // Only the first result is shown directly; later results wait in pendingItems
                    // until the user taps update.
                    items = list;
                    if (!visible) {
                        setVisibility(VISIBLE);
                    }

                    adapter.notifyDataSetChanged();
                    // Page 1 holds the first real item; page 0 is the wrap-around copy of the last
                    // one.
                    viewPager.setCurrentItem(1);
                    startAutoScroll();

                } else {
                    pendingItems = list;
                    hasPendingUpdate = true;
                    adapter.notifyDataSetChanged();
                }
            } else { // the list is empty, so we don't show it
                // An empty or null result hides the card even if it is already showing items.
                setVisibility(GONE);
            }
            fetching = false;
            lastFetchTime = System.currentTimeMillis();
        }
    }

    private final class RssImageTarget implements Target {
        private final ImageView image;
        private final View placeholder;

        public RssImageTarget(ImageView image, View placeholder) {
            super();
            this.image = image;
            this.placeholder = placeholder;
        }

        @Override
        public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            placeholder.setVisibility(GONE);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Images smaller than 200x100 px are treated as too small, and the fall-back URL
            // stored in the view's tag is loaded instead.
            if (width >= 200 && height >= 100) {
                image.setImageBitmap(bitmap);
            } else { // if the provided image is too small (e.g. favicon), use the fall-back image
                if (image != null && !TextUtils.isEmpty((String) image.getTag())) {
                    Picasso.with(context).load((String) image.getTag()).into(image, null);
                }
            }

        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            placeholder.setVisibility(GONE);
            if (image != null && !TextUtils.isEmpty((String) image.getTag())) {
                Picasso.with(context).load((String) image.getTag()).into(image, null);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            placeholder.setVisibility(VISIBLE);
        }
    }

    final class AutoScrollTimerTask extends TimerTask {
        @Override
        public final void run() {
            // A manual scroll skips only one tick, so auto-advance resumes on the following tick.
            if (userScrolled) {
                userScrolled = false;
            } else {
                post(new AdvancePageRunnable(this, RssPagerCard.this));
            }
        }
    }
}
