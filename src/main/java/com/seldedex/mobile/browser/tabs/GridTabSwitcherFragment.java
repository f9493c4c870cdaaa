/*
 * Shows one tab list, normal or incognito, as a two-column grid of cards with a title, a close
 * button and a cropped thumbnail, plus a new-tab button. The fragment reads its mode from the
 * "Incognito" argument in onCreateView. The adapter is built after that and takes the matching
 * TabList from the TabManager singleton. Card taps and close taps go to per-position listeners;
 * closing a tab reaches back through the adapter to update the new-tab button and, through
 * MenuRefreshListener, to invalidate the activity's options menu. refresh and onResume both rebind
 * every card by notifying the adapter.
 */
package com.seldedex.mobile.browser.tabs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldedex.mobile.browser.LightningView;
import com.seldedex.mobile.browser.utl.R;

public final class GridTabSwitcherFragment extends Fragment implements TabSwitcherView {
    /**
     * Set from the arguments in onCreateView; the adapter, the click listeners and getTabList read
     * it to pick the incognito or normal list.
     */
    boolean incognito;
    private TabGridAdapter adapter;
    private RecyclerView recyclerView;
    private View fab;

    /**
     * Stores the mode in the arguments bundle so it survives fragment recreation, and onCreateView
     * reads it back; a null Boolean would throw when unboxed for putBoolean.
     */
    public static GridTabSwitcherFragment newInstance(Boolean incognito) {
        GridTabSwitcherFragment fragment = new GridTabSwitcherFragment();
        Bundle args = new Bundle();
        args.putBoolean("Incognito", incognito);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments is used without a null check, so arguments must have been set, as
        // newInstance does.
        incognito = getArguments().getBoolean("Incognito");
        View rootView = inflater
                .inflate(R.layout.tabs_gridview_fragment_layout, container, false);
        if (incognito) {
            rootView.findViewById(R.id.tabs_recycler_view).setBackgroundColor(getResources().getColor(R.color.tab_switcher_incognito_background));
        }

        fab = rootView.findViewById(R.id.fab_new_tab);
        fab.setOnClickListener(new NewTabClickListener(this));
        // Sets the button state at once from the shared tab count, before any tab changes.
        updateFabVisibility();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.tabs_recycler_view);

        // Two columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        // Built after incognito is read, because the adapter's constructor uses it to choose its
        // list and its clearCache flag.
        adapter = new TabGridAdapter(getActivity(), new MenuRefreshListener());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rebinds every card on return, so titles, foreground styling and thumbnails that changed
        // while paused show up.
        recyclerView.invalidate();
        adapter.notifyDataSetChanged();
    }

    @Override
    public final TabList getTabList() {
        // Looks the list up on each call from the singleton, keyed on the current mode, instead of
        // holding it.
        return TabManager.getInstance().getTabList(incognito);
    }

    @Override
    public final void refresh() {

        recyclerView.invalidate();
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void updateFabVisibility() {
        // fab is null until onCreateView runs, so earlier calls do nothing.
        if (fab != null) {
            // The limit counts normal and incognito tabs together: with 24 tabs in all the button
            // shows, and at 25 it is hidden but keeps its place in the layout.
            fab.setVisibility((
                    TabManager.getInstance().getTabCount() < 25
            ) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public final boolean isTabListEmpty() {
        // Checks only live tabs, so a list in saved mode that still has saved entries counts as
        // empty.
        return getTabList().liveTabs.isEmpty();
    }


    public final class TabGridAdapter extends RecyclerView.Adapter {
        final GridTabSwitcherFragment fragment = GridTabSwitcherFragment.this;
        /**
         * Fixed at construction; a later change of the fragment's incognito flag does not switch
         * it.
         */
        TabList tabList;
        TabsChangedListener listener;
        boolean clearCache;
        private Context context;


        public TabGridAdapter(Activity activity, TabsChangedListener listener) {
            final SharedPreferences prefs = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
            // Cache clearing is always off in incognito, whatever the stored setting.
            this.clearCache = prefs.getBoolean("cache", false) && !incognito;
            this.context = activity;
            this.tabList = TabManager.getInstance().getTabList(incognito);
            this.listener = listener;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            TabViewHolder holder = (TabViewHolder) viewHolder;
            // New listeners are made on every bind, so a recycled holder always acts on the
            // position it currently shows.
            holder.tabFrame.setOnClickListener(new TabItemClickListener(this, position));
            holder.closeButton.setOnClickListener(new TabCloseClickListener(this, position));

            // The position is always in range here, because getItemCount uses the same liveTabs
            // size that getTab checks against.
            LightningView tab = this.tabList.getTab(position);
            holder.titleView.setText(tab.getTitle());

            // The foreground tab gets bold white text and icon on the accent color; every other
            // tab gets medium text in the light icon color on light gray.
            if (tab.isForeground) {
                holder.titleView.setTextAppearance(this.context, R.style.boldText);
                holder.titleView.setTextColor(getActivity().getResources().getColor(R.color.white));
                holder.closeButton.setColorFilter(getActivity().getResources().getColor(R.color.white));

                holder.tabFrame.setBackgroundColor(getActivity().getResources().getColor(R.color.accent_color));
            } else {
                holder.titleView.setTextAppearance(this.context, R.style.mediumText);
                holder.titleView.setTextColor(getActivity().getResources().getColor(R.color.number_icon_light));
                holder.closeButton.setColorFilter(getActivity().getResources().getColor(R.color.number_icon_light));
                holder.tabFrame.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_light));
            }

            // Blank pages get no thumbnail; other pages use the bitmap cached under the tab id,
            // from memory or else disk.
            if (!"about:blank".equals(tab.getUrl())) {
                Bitmap thumbnail = TabManager.getInstance().thumbnails.getBitmap(tab.id);

                if (thumbnail != null) {
                    // Portrait keeps only the top part of the thumbnail: with a height of 880
                    // pixels, 880 / 2.2 gives 400 rows; landscape keeps the full height.
                    double scaleFactor = getActivity().getResources()
                            .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                            ? 1
                            : 2.2;

                    // createBitmap takes the full width from the top-left corner, down to the
                    // computed number of rows.
                    holder.contentView.
                            setImageBitmap(Bitmap.createBitmap(thumbnail,
                                    0, 0, thumbnail.getWidth(),
                                    (int) (thumbnail.getHeight() / scaleFactor)));
                } else {
                    // The image is cleared because holders are reused and would otherwise keep
                    // another tab's thumbnail.
                    holder.contentView.setImageBitmap(null);
                }
            } else {
                holder.contentView.setImageBitmap(null);
            }
        }


        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tabs_gridview_fragment_item, viewGroup, false);
            return new TabViewHolder(view);
        }


        @Override
        public final int getItemCount() {
            // The count follows the live tabs only, matching the positions getTab accepts.
            return this.tabList.liveTabs.size();
        }

        @Override
        public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        /**
         * Looks up the card's child views once per inflated item, so binding does not search for
         * them again.
         */
        public final class TabViewHolder extends RecyclerView.ViewHolder {
            LinearLayout tabFrame;
            ImageView contentView;
            ImageView closeButton;
            TextView titleView;
            LinearLayout taskViewBar;

            TabViewHolder(View itemView) {
                super(itemView);
                this.tabFrame = (LinearLayout) itemView.findViewById(R.id.tab_frame);
                this.taskViewBar = (LinearLayout) itemView.findViewById(R.id.task_view_bar);
                this.titleView = (TextView) itemView.findViewById(R.id.tab_title);
                this.closeButton = (ImageView) itemView.findViewById(R.id.tab_close);
                this.contentView = (ImageView) itemView.findViewById(R.id.tab_contents);
            }
        }

    }

    /**
     * Notified after a tab is closed from the grid.
     */
    public interface TabsChangedListener {
        void onTabsChanged();
    }

    /**
     * Invalidates the activity's options menu so it is rebuilt for the new tab state.
     */
    final class MenuRefreshListener implements TabsChangedListener {
        @Override
        public final void onTabsChanged() {
            getActivity().invalidateOptionsMenu();
        }
    }
}
