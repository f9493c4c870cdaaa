/*
 * Renders the app's launch screen once under Robolectric, with native graphics on a 360x640dp
 * xhdpi device, using the system properties that the launcher sets. It builds the package's launch
 * intent and turns it into a VIEW or WEB_SEARCH intent according to the input. It then starts
 * whichever BrowserActivity subclass the intent names and drains the main looper. Finally it draws
 * the decor view into a bitmap, saves it as a PNG and prints the current tab's URL and title.
 */
package com.seldedex.mobile.browser;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Run by AppLauncher, not by surefire: starts the launcher activity as the system would, with the
 * URL (VIEW) or search query (WEB_SEARCH) given, writes a PNG of the window and prints the current
 * tab's URL and title.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppScreenshot {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String input = System.getProperty("app.input", "");
        if (Uri.parse(input).getScheme() != null) {
            // The component is copied from the launch intent, so the rewritten intent still goes
            // to the manifest's launcher activity.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(input)).setComponent(intent.getComponent());
        } else if (!input.isEmpty()) {
            intent = new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, input)
                    .setComponent(intent.getComponent());
        }
        // asSubclass throws ClassCastException when the launcher class is not a BrowserActivity,
        // which the currentTab read below needs.
        Class<? extends BrowserActivity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(BrowserActivity.class);
        BrowserActivity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Runs the tasks queued during setup, so the drawn window and the printed tab reflect
        // them.
        ShadowLooper.idleMainLooper();

        View window = activity.getWindow().getDecorView();
        // The size comes from the layout done in setup(). A zero width or height would make
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("app.screenshot"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LightningView tab = activity.currentTab;
        // When there is no current tab, both lines print an empty value instead of failing.
        System.out.println("URL: " + (tab != null ? tab.getUrl() : ""));
        System.out.println("Title: " + (tab != null ? tab.getTitle() : ""));
    }
}
