package com.seldedex.mobile.browser;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.seldedex.mobile.browser.tabs.TabManager;
import com.seldedex.mobile.browser.utl.R;

/**
 * The incognito browser screen: the BrowserActivity screen on the incognito tab list. Pages are
 * kept out of the history and the tabs are not saved for the next start.
 */
public class IncognitoActivity extends BrowserActivity {

    private boolean newTabPending;

    /** The page the pending new tab opens (a bookmark's), or null for the start page. */
    private String newTabUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the base setup works on the incognito list from the start.
        tabManager = TabManager.getInstance().getTabList(true);
        newTabPending = getIntent().getBooleanExtra("open_new_tab", false);
        // Null when the intent has no data, which opens the start page.
        newTabUrl = getIntent().getDataString();
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int position = intent.getIntExtra("tab_position", -1);
        // A new-tab request wins over a position; an out-of-range position is ignored.
        if (intent.getBooleanExtra("open_new_tab", false)) {
            newTabPending = true;
            newTabUrl = intent.getDataString();
        } else if (position >= 0 && position < tabManager.getTabCount()) {
            tabManager.currentIndex = position;
        }
    }

    @Override
    protected void onResume() {
        // An empty list also gets a tab; this runs before super.onResume so the base class resumes
        // with one in place.
        if (newTabPending || tabManager.getTabCount() == 0) {
            newTabPending = false;
            createTab(newTabUrl, true, null);
            // Cleared so a later resume without a request opens the start page.
            newTabUrl = null;
        }
        super.onResume();
    }

    @Override
    public final void saveUrlAndTitle(String title, String url) {
    }

    @Override
    public final boolean isIncognito() {
        return true;
    }
}
