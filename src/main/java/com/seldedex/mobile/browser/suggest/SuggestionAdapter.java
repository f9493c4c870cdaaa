/*
 * Feeds an autocomplete widget with suggestions and supplies the Filter that produces them. Filter
 * runs performFiltering on a worker thread, where the query is lower-cased and sent to the
 * SuggestionManager. Depending on the one-line flag, it uses either the remote fetch alone or the
 * full merged search. publishResults then runs on the UI thread, swaps the list and notifies
 * observers. getView draws each entry through a recycled ViewHolder.
 */
package com.seldedex.mobile.browser.suggest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldedex.mobile.browser.BrowserActivity;
import com.seldedex.mobile.browser.BrowserView;
import com.seldedex.mobile.browser.history.LegacyBookmark;
import com.seldedex.mobile.browser.utl.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SuggestionAdapter extends BaseAdapter implements Filterable {

    public final BroadcastReceiver receiver = new SuggestionAdapterReceiver(this);
    /**
     * publishResults replaces this list whole, and sets it to null when a pass finds nothing;
     * getCount treats null as empty.
     */
    private List<LegacyBookmark> suggestions = new ArrayList<>();
    private SuggestionManager provider;
    private Context context;
    private BrowserView browser;
    private boolean tintIcons;
    private boolean oneLine;

    public SuggestionAdapter(Context context, boolean isOneLine, boolean tintIcons) {
        this.provider = new SuggestionManager(context);
        this.context = context;
        this.tintIcons = tintIcons;
        this.oneLine = isOneLine;
        // Throws ClassCastException unless the context is a BrowserActivity; getView also casts it
        // to Activity for the inflater.
        browser = (BrowserActivity) context;
    }

    /**
     * Re-reads the manager's bookmark snapshot so later local searches see bookmark changes; the
     * shown suggestions change only on the next filter pass.
     */
    public final void refresh() {
        if (provider != null) {
            provider.reload();
        }
    }

    @Override
    public final int getCount() {
        return suggestions != null ? suggestions.size() : 0;
    }

    @Override
    public final Object getItem(int i) {
        // An index at or past the end yields null instead of throwing.
        if (i >= suggestions.size())
            return null;
        return suggestions.get(i);
    }

    @Override
    public final long getItemId(int id) {
        return 0;
    }

    @Override
    public final View getView(final int index, View convertView, ViewGroup viewGroup) {
        LegacyBookmark bookmark = suggestions.get(index);
        int iconSrc = bookmark.iconRes;

        View rowView = convertView;
        ViewHolder viewHolder;
        // Views are inflated and looked up only when no recycled row is offered; a recycled row
        // carries its ViewHolder in its tag.
        if (rowView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            if (oneLine) {
                rowView = inflater.inflate(R.layout.one_line_autocomplete, viewGroup, false);
            } else {
                rowView = inflater.inflate(R.layout.two_line_autocomplete, viewGroup, false);
            }
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) rowView.findViewById(R.id.title);
            viewHolder.url = (TextView) rowView.findViewById(R.id.url);
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.suggestionIcon);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        if (index <= suggestions.size()) {
            viewHolder.title.setText(bookmark.title);
            // findViewById returns null when the inflated layout has no url view, and then only
            // the title is set.
            if (viewHolder.url != null) {
                viewHolder.url.setText(bookmark.url);
            }

            Drawable icon = ContextCompat.getDrawable(context, iconSrc);
            if (tintIcons && icon != null) {
                // mutate() gives this drawable its own state, so the white filter does not carry
                // over to other drawables loaded from the same resource.
                icon.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
            viewHolder.icon.setImageDrawable(icon);
        }
        return rowView;
    }

    @Override
    public final Filter getFilter() {
        // A new filter on each call; the one-line flag also acts as its remote-only switch.
        return new SuggestionFilter(oneLine);
    }

    public final class SuggestionFilter extends Filter {
        private boolean useRemote;

        SuggestionFilter(boolean useRemote) {
            this.useRemote = useRemote;
        }

        @Override
        protected final Filter.FilterResults performFiltering(CharSequence query) {
            Filter.FilterResults suggestionsResults = new Filter.FilterResults();

            // When the URL was just set, or the query is null, results stay empty (count 0).
            // publishResults then clears the list.
            if (!browser.consumeUrlChanged() && query != null) {
                // The query is lower-cased once here; searchCache compares it with lower-cased
                // titles but with urls as stored.
                String queryString = query.toString().toLowerCase(Locale.getDefault());
                List<LegacyBookmark> results;
                if (useRemote) {
                    results = provider.fetchRemote(queryString, context);
                } else {
                    results = provider.search(queryString, context);
                }

                suggestionsResults.count = results.size();
                suggestionsResults.values = results;
            }

            return suggestionsResults;
        }

        @Override
        public final CharSequence convertResultToString(Object resultValue) {
            // A chosen suggestion is turned into its url, not its title.
            return ((LegacyBookmark) resultValue).url;
        }

        @Override
        protected final void publishResults(CharSequence constraint, FilterResults results) {
            // Example: a pass that finds three entries sets count 3, replaces the list and
            // redraws. A skipped or empty pass leaves count 0, so the list becomes null and
            // observers are told the data is invalid.
            if (results != null && results.count > 0) {
                suggestions = (List<LegacyBookmark>) results.values;
                notifyDataSetChanged();
            } else {
                suggestions = null;
                notifyDataSetInvalidated();
            }
        }
    }

    private final class ViewHolder {
        ImageView icon;
        TextView title;
        TextView url;
    }
}
