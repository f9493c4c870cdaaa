package com.seldedex.mobile.browser.defaultbrowser;

import android.app.Activity;
import android.os.Bundle;

/**
 * Enabled only for the moment the default-browser prompt sends a web link, so that the system
 * offers this app in its chooser; it ends at once.
 */
public class FakeDefaultBrowserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing in onCreate means the activity never shows any content.
        finish();
    }
}
