/*
 * Handles a tap on an autocomplete row. It takes the row's url text as input, or its title text
 * when the url text starts with the suggestion string resource. It then hides the keyboard, loads
 * the input through loadInput with mode 1, and gives focus to the current tab.
 */
package com.seldedex.mobile.browser;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.seldedex.mobile.browser.util.BrowserUtils;
import com.seldedex.mobile.browser.utl.R;

final class SuggestionClickListener implements AdapterView.OnItemClickListener {

    final BrowserActivity activity;
    final AutoCompleteTextView searchField;

    SuggestionClickListener(BrowserActivity activity, AutoCompleteTextView searchField) {
        this.activity = activity;
        this.searchField = searchField;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String url;
        try {
            // If the row lacks a url or title view, findViewById returns null. The resulting
            // NullPointerException is caught below, so the tap is ignored with no load.
            TextView textView = (TextView) view.findViewById(R.id.url);
            url = textView.getText().toString();
            // Rows marked this way load their title, and the search field keeps its current text.
            // Only for plain rows is the url text copied into the field.
            if (url.startsWith(activity.context.getString(R.string.suggestion))) {
                TextView title = (TextView) view.findViewById(R.id.title);
                url = title.getText().toString();
            } else {
                searchField.setText(url);
            }
            BrowserUtils.hideKeyboard(searchField, activity.context);
            activity.loadInput(url, 1);

            if (activity.currentTab != null) {
                activity.currentTab.requestFocus();
            }
        } catch (NullPointerException ignored) {
        }
    }

}
