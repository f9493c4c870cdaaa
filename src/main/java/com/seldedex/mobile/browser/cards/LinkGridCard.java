/*
 * Renders a titled card holding a grid of bookmark links, with expand and collapse buttons.
 * setItems must run first: it builds the views, wires the click, touch and button listeners, and
 * attaches an adapter backed by the same list object. Later refills through onScroll change that
 * list in place and then notify the adapter. calculateLayout derives columns and rows from the
 * screen width, and updateButtons and updateGridHeight size the grid to the visible rows. Taps on
 * links to the default portal host get a partner query parameter before the URL goes to the
 * hosting activity.
 */
package com.seldedex.mobile.browser.cards;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldedex.mobile.browser.UrlCallback;
import com.seldedex.mobile.browser.history.LegacyBookmark;
import com.seldedex.mobile.browser.speeddial.SpeedDialConfigManager;
import com.seldedex.mobile.browser.util.BrowserUtils;
import com.seldedex.mobile.browser.util.ThemeColors;
import com.seldedex.mobile.browser.utl.R;

import java.io.File;
import java.util.List;

public class LinkGridCard extends LinearLayout implements AdapterView.OnItemClickListener, SpeedDialComponent {

    /**
     * Rows shown while collapsed: rowsToDisplay, capped at totalRows.
     */
    protected int visibleRows;
    /**
     * Rows needed to show every adapter item at the current column count.
     */
    protected int totalRows;
    /**
     * Pixel height of one row, read from a dimension resource.
     */
    protected int rowHeight;
    /**
     * Collapsed row limit taken from the bundle; it stays 0 when no bundle was passed.
     */
    protected int rowsToDisplay;
    protected BaseAdapter adapter;
    protected GridView gridView;
    protected ImageView moreButton;
    protected ImageView lessButton;
    /**
     * Fallback icon for items with no bitmap and no cached icon file, decoded once in the
     * constructor.
     */
    private Bitmap defaultIcon;
    private String componentTitle;
    /**
     * Shared with the adapter, which wraps this same list object, so it must be set and mutable
     * before onScroll refills it.
     */
    private List<LegacyBookmark> items;
    /**
     * Set between pauseComponent and resumeComponent; while set, onScroll does not report updates.
     */
    private boolean paused;
    private CardView cardView;
    /**
     * Host that tapped URLs are compared against: the host of the speed dial query URL, or
     * portal.example as a fallback.
     */
    private String defaultDomain;
    /**
     * Value appended as the o parameter to portal links.
     */
    private String partnerCode;
    /**
     * Layout inflated for each grid cell and handed to the adapter.
     */
    protected int itemLayoutRes;

    public LinkGridCard(Context context, Bundle parameters) {
        super(context);
        // Without a bundle, rowsToDisplay stays 0, so visibleRows becomes 0 and the grid starts at
        // zero height until it is expanded.
        if (parameters != null) {
            rowsToDisplay = parameters.getInt("rowsToDisplay");
        }
        itemLayoutRes = R.layout.speed_dial_item;
        defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_speed_dial_white_icon);

    }

    protected int getDisplayRows() {
        return rowsToDisplay;
    }

    @Override
    public void setActive(boolean active) {

    }

    @Override
    public final void relayoutIfCentered() {

    }

    public void setComponentTitle(String componentTitle) {
        this.componentTitle = componentTitle;
    }

    protected BaseAdapter getAdapter() {
        return adapter;
    }

    /**
     * Must run before updateButtons, onScroll or getItemView, because it inflates the layout and
     * looks up every view those methods use.
     */
    protected final void setItems(List<LegacyBookmark> items) {

        this.items = items;
        // The configured query URL's host becomes the default domain; a null URL, or a null or
        // empty host, leads to the portal.example fallback below.
        String queryUrl = SpeedDialConfigManager.getInstance().buildQueryUrl();
        if (queryUrl != null) {
            defaultDomain = BrowserUtils.getHost(queryUrl);
        }
        if (defaultDomain == null || defaultDomain.isEmpty()) {
            defaultDomain = "portal.example";
        }

        SpeedDialConfigManager instance = SpeedDialConfigManager.getInstance();
        new StringBuilder("=> Partner O-Code From Config Library: ").append(instance.config.searchCode);
        partnerCode = instance.config.searchCode;

        LayoutInflater.from(getContext()).inflate(R.layout.speed_dial_component, this);
        cardView = (CardView) findViewById(R.id.speed_dial_card);

        gridView = (GridView) findViewById(R.id.sd_list_grid);

        TextView titleView = (TextView) findViewById(R.id.sd_list_label);
        titleView.setText(componentTitle);

        moreButton = (ImageView) findViewById(R.id.sd_list_more);
        // Both button listeners read and write this card's grid fields directly.
        moreButton.setOnClickListener(new ExpandClickListener(this));

        lessButton = (ImageView) findViewById(R.id.sd_list_less);
        lessButton.setOnClickListener(new CollapseClickListener(this));

        gridView.setOnItemClickListener(this);
        gridView.setOnTouchListener(new GridTouchListener(this));

        // The adapter wraps the items list assigned above, so that assignment has to come before
        // this line.
        adapter = new SpeedDialAdapter(getContext());
        gridView.setAdapter(adapter);
        // Sizes the grid and sets button visibility now that the adapter count is known.
        updateButtons();
    }

    protected void setGridViewAdapter(BaseAdapter adapter) {
        gridView.setAdapter(adapter);
    }

    /**
     * Reads the URL from the cell's view holder and ignores views without a holder, null URLs and
     * URLs without a host.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String url;
        SpeedDialViewHolder holder;
        if (view.getTag() != null) {
            holder = (SpeedDialViewHolder) view.getTag();
            url = holder.url;
            if (url != null) {
                String domain = BrowserUtils.getHost(url);
                if (domain != null) {
                    if (domain.equals("portal.example") || domain.equals(defaultDomain)) {
                        if (!url.contains("o=")) {
                            StringBuilder queryParam = new StringBuilder();
                            queryParam.append(url);
                            // A URL that already has a query gets an & separator, unless it ends
                            // in ?, in which case nothing is added.
                            if (url.contains("?")) {
                                queryParam.append(url.endsWith("?") ? "" : "&");
                            } else {
                                queryParam.append("?");
                            }
                            queryParam.append("o=").append(partnerCode).append("&mgct=icon");
                            url = queryParam.toString();
                        }
                    }
                    // Every URL with a host, rewritten or not, hides the keyboard and goes to the
                    // context, which must implement UrlCallback for the cast to succeed.
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    ((UrlCallback) getContext()).onUrlSelected(url, false);
                }
            }
        }
    }

    /**
     * Subclass hook that supplies fresh items; returning null, as here, makes onScroll hide the
     * card.
     */
    protected List<LegacyBookmark> loadItems(Context context) {
        return null;
    }

    @Override
    public void onScroll(int i) {
        // The list is refilled in place. The grid shape and buttons are recalculated before the
        // adapter is notified. An empty or null reload hides the whole card until a reload has
        // items again.
        List<LegacyBookmark> items = loadItems(getContext());
        if (items != null && !items.isEmpty()) {
            // Changing the list in place keeps the adapter, which holds this same list object, in
            // step; assigning a new list to the field would not reach it.
            this.items.clear();
            this.items.addAll(items);
            updateButtons();
            this.adapter.notifyDataSetChanged();
            setVisibility(View.VISIBLE);
            if (!this.paused) {
                BrowserUtils.onComponentUpdated(this);
            }
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    public CardView getCardView() {
        return cardView;
    }

    @Override
    public final void resumeComponent() {
        paused = false;
    }

    @Override
    public final void pauseComponent() {
        // The paused flag blocks onScroll's update callback until resumeComponent clears it.
        paused = true;
        BrowserUtils.onComponentPaused(this);
    }

    /**
     * Columns are the whole column widths that fit in the screen width after subtracting both
     * margins on each side. For example, a 1080 px screen, 16 px margins and 200 px columns give
     * floor(1016/200)=5 columns. Then 12 items need ceil(12/5)=3 rows, and rowsToDisplay 2 leaves
     * 2 visible. The context must be an Activity. The count comes from the grid's current adapter,
     * so setGridViewAdapter changes what is measured.
     */
    protected void calculateLayout() {
        Point screenSize = new Point();
        WindowManager windowManager = ((Activity) getContext()).getWindowManager();
        windowManager.getDefaultDisplay().getSize(screenSize);
        float gridViewMargin = getResources().getDimension(R.dimen.speeddial_gridview_margin);
        float cardViewMargin = getResources().getDimension(R.dimen.speeddial_card_margin_horizontal);
        float columnWidth = getContext().getResources().getDimension(R.dimen.speeddial_column_width);
        float columns = (float) Math.floor((screenSize.x - (gridViewMargin * 2) - (cardViewMargin * 2)) / columnWidth);
        totalRows = (int) Math.ceil(gridView.getAdapter().getCount() / columns);
        visibleRows = totalRows >= rowsToDisplay ? rowsToDisplay : totalRows;
        rowHeight = (int) getContext().getResources().getDimension(R.dimen.speeddial_row_height);
    }

    /**
     * Hides both buttons, recomputes the layout and collapses the grid to visibleRows. It then
     * shows only the expand button if some rows are hidden, so an open collapse state is reset.
     */
    protected final void updateButtons() {
        moreButton.setVisibility(View.GONE);
        lessButton.setVisibility(View.GONE);
        calculateLayout();
        updateGridHeight();
        if (totalRows > visibleRows) {
            moreButton.setVisibility(View.VISIBLE);
            lessButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the collapsed height; for example, 2 visible rows of 100 px give 200 px. The collapse
     * button also relies on this method.
     */
    protected final void updateGridHeight() {
        ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
        layoutParams.height = rowHeight * visibleRows;
        gridView.setLayoutParams(layoutParams);
    }

    /**
     * Hook called from getItemView with each bound cell's URL; it does nothing here.
     */
    protected void onItemSelected(String url) {

    }

    /**
     * Reuses a recycled view's holder, or inflates itemLayoutRes and builds a new one, then binds
     * the bookmark at this position from items. A null bookmark leaves the view's previous content
     * in place.
     */
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        SpeedDialViewHolder holder;
        if (convertView != null && convertView.getTag() != null) {
            holder = (SpeedDialViewHolder) convertView.getTag();
            //clearing properties residues from last use
            holder.icon.clearColorFilter();
            // The padding reset undoes the 8 dp padding that the add-bookmark cell applies.
            holder.icon.setPadding(0, 0, 0, 0);
        } else {
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(itemLayoutRes, parent, false);
            holder = new SpeedDialViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.bookmark_title);
            holder.icon = (ImageView) convertView.findViewById(R.id.bookmark_favicon);
            // The theme color is read once per inflated view and reused as the background behind
            // the default icon.
            holder.color = Color.parseColor(ThemeColors.getThemeColor());
            // The domain label is optional in the item layout; without it, no domain text is set.
            View domainView = convertView.findViewById(R.id.bookmark_domain);
            if (domainView != null) {
                holder.domain = (TextView) domainView;
            }
            convertView.setTag(holder);
        }
        LegacyBookmark bookmark = this.items.get(position);
        if (bookmark != null) {
            holder.title.setText(bookmark.title);
            holder.url = bookmark.url;

            // Icon order: the bookmark's own bitmap, then a cached file named from the URL, then
            // the default icon on the theme color.
            if (bookmark.icon == null) {
                File file = null;
                if (bookmark.url != null) {
                    file = new File(getContext().getCacheDir(), BrowserUtils.toCacheFileName(bookmark.url));
                }
                if (file != null && file.exists()) {
                    holder.icon.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                    holder.icon.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    holder.icon.setImageBitmap(defaultIcon);
                    holder.icon.setBackgroundColor(holder.color);
                }
            } else {
                holder.icon.setImageBitmap(bookmark.icon);
                // The add-bookmark entry is tinted white on the action-button background with 8 dp
                // padding.
                if ("about:bookmark/add".equals(bookmark.url)) {
                    holder.icon.setColorFilter(Color.WHITE);
                    holder.icon.setBackground(getResources().getDrawable(R.drawable.fab_background));
                    int padding = BrowserUtils.dpToPx(8);
                    holder.icon.setPadding(padding, padding, padding, padding);
                }
            }
            if (holder.domain != null) {
                TextView textView = holder.domain;
                String url = holder.url;
                String tld = "";
                if (!TextUtils.isEmpty(url)) {
                    String domain = BrowserUtils.getHost(url);
                    if (!TextUtils.isEmpty(domain)) {
                        String[] domainParts = domain.split("\\.");
                        if (domainParts.length > 1) {
                            tld = domainParts[domainParts.length - 2];
                        } else {
                            tld = domainParts[0];
                        }
                    }
                }
                textView.setText(tld.trim());
            }
            onItemSelected(holder.url);
        }
        return convertView;
    }

    /**
     * ArrayAdapter over the card's items list whose getView hands all inflation and binding to
     * getItemView.
     */
    public final class SpeedDialAdapter extends ArrayAdapter<LegacyBookmark> {

        public SpeedDialAdapter(Context context) {
            super(context, itemLayoutRes, items);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(position, convertView, parent);
        }

    }

    /**
     * Per-cell cache stored in the view tag; url is the address that onItemClick opens.
     */
    final class SpeedDialViewHolder {
        TextView title;
        ImageView icon;
        TextView domain;
        String url;
        int color;

    }
}
