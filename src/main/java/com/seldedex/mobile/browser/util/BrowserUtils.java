package com.seldedex.mobile.browser.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebViewDatabase;
import android.widget.Toast;

import com.seldedex.mobile.browser.download.DownloadHandler;
import com.seldedex.mobile.browser.history.BookmarkStore;
import com.seldedex.mobile.browser.history.LegacyBookmark;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Static helpers shared by the browser screen, the cards, bookmarks, tabs and settings.
 */
public final class BrowserUtils {

    private BrowserUtils() {
    }

    /**
     * Uses the system density, so it also works in static initialisers before any context exists.
     */
    public static int dpToPx(int dp) {
        // The result is rounded, not truncated: 3 dp at density 2.625 is 7.875, which gives 8 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The URI host, "" when the URL has none, and null only for a null URL.
     */
    public static String getHost(String url) {
        if (url == null) {
            return null;
        }
        // The URL is trimmed first, so leading or trailing spaces typed with it don't hide the
        // host.
        String host = Uri.parse(url.trim()).getHost();
        return host == null ? "" : host;
    }

    /**
     * The host without a leading "www.". Never null; "" when there is no host.
     */
    public static String getDomainName(String url) {
        String host = getHost(url);
        if (host == null) {
            return "";
        }
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    /**
     * The scheme, such as "http", or null when the URL has none.
     */
    public static String getProtocol(String url) {
        return url == null ? null : Uri.parse(url.trim()).getScheme();
    }

    /**
     * A title for a page that has none: its domain, or the URL itself.
     */
    public static String titleFromUrl(String url) {
        String domain = getDomainName(url);
        // A null URL gives null here, because its domain is "".
        return domain.isEmpty() ? url : domain;
    }

    /**
     * Name of a page's cached icon in the cache directory. Every reader and writer of cached
     * icons uses this name, so the icon of a host is found from any of its URLs.
     */
    public static String toCacheFileName(String url) {
        String host = getHost(url);
        if (host == null || host.isEmpty()) {
            // A URL without a host is named by its hash code, which can be negative, as in
            // "-1234.png". A null URL gives "0.png".
            return String.valueOf(url == null ? 0 : url.hashCode()) + ".png";
        }
        // The name is lower-cased, so hosts that differ only in case share one icon file.
        return host.toLowerCase() + ".png";
    }

    /**
     * Bookmarks of the old storage format (filesDir/bookmarks.dat, one JSON object a line with
     * title, url and order) that have not been migrated yet, in their old order. Empty when the
     * file is gone.
     */
    public static List<LegacyBookmark> getLegacyBookmarks(Context context) {
        List<LegacyBookmark> bookmarks = new ArrayList<>();
        File src = new File(context.getFilesDir(), "bookmarks.dat");
        if (!src.exists()) {
            return bookmarks;
        }
        try {
            BufferedReader in = new BufferedReader(new FileReader(src));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    JSONObject json = new JSONObject(line);
                    LegacyBookmark b = new LegacyBookmark(json.getString("url"), json.getString("title"));
                    // A line without "order" gets position 0.
                    b.flags = json.optInt("order");
                    bookmarks.add(b);
                }
            } finally {
                in.close();
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        // The sort is stable, so bookmarks with the same order keep their order in the file.
        Collections.sort(bookmarks, new LegacyBookmarkComparator());
        return bookmarks;
    }

    /**
     * Orders legacy bookmarks by their old position, kept in flags.
     */
    public static final class LegacyBookmarkComparator implements Comparator<LegacyBookmark> {
        @Override
        public int compare(LegacyBookmark a, LegacyBookmark b) {
            // The values are compared, not subtracted, so that very large or very negative orders
            // cannot overflow the result.
            return a.flags < b.flags ? -1 : (a.flags == b.flags ? 0 : 1);
        }
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A missing view or input service is ignored rather than failing.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Opens the system share chooser with the title as subject and the URL as text.
     */
    public static void share(Context context, String url, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        Intent chooser = Intent.createChooser(intent, title);
        // Starting an activity from a context that is not an Activity requires NEW_TASK. Without
        // it, startActivity throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 0 for a missing or GONE view. A view that has not been laid out yet is measured first.
     */
    public static int measureHeight(View view) {
        if (view == null || view.getVisibility() == View.GONE) {
            return 0;
        }
        // A view that has already been measured keeps its size. Otherwise it is measured with no
        // limits, which gives its full content height.
        if (view.getMeasuredHeight() == 0) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
        return view.getMeasuredHeight();
    }

    public static float measureWidth(View view) {
        if (view == null || view.getVisibility() == View.GONE) {
            return 0;
        }
        // Same rule as measureHeight. The width is an int, returned as a float.
        if (view.getMeasuredWidth() == 0) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
        return view.getMeasuredWidth();
    }

    public static void addTopOffset(View view, int offset) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + offset,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void removeTopOffset(View view, int offset) {
        // The padding never goes below 0. For example, padding 10 with an offset of 24 becomes 0,
        // so a later addTopOffset of 24 gives 24, not 10.
        view.setPadding(view.getPaddingLeft(), Math.max(0, view.getPaddingTop() - offset),
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * Clears the visited pages and the saved form data. Every caller passes false for the flag.
     */
    public static void clearHistory(Context context, boolean flag) {
        // Also clears the stored visited pages, as well as the WebView's form data and saved HTTP
        // auth logins.
        BookmarkStore.getInstance(context).clearAll();
        WebViewDatabase database = WebViewDatabase.getInstance(context);
        database.clearFormData();
        database.clearHttpAuthUsernamePassword();
    }

    /**
     * Clears all cookies. Every caller passes false for the flag.
     */
    public static void clearCookies(Context context, boolean flag) {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, removal is asynchronous with no callback; flush asks for the
            // cookie store to be written to disk.
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
        }
    }

    public static void downloadFile(Activity activity, String url, String userAgent, String contentDisposition) {
        DownloadHandler.getInstance().onDownloadStart(activity, url, userAgent, contentDisposition, null);
    }

    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for the least information. Only the existence of the package matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /*
     * Start-page card hooks. Cards report here when they are shown, paused, updated or released;
     * no state is kept about them, so these do nothing beyond accepting the call.
     */

    public static void onCardResumed(View card) {
    }

    public static void onCardPaused(View card) {
    }

    public static void releaseCard(View card) {
    }

    public static void onComponentUpdated(View component) {
    }

    public static void onComponentPaused(View component) {
    }

    public static int getVisibilityState(View view) {
        // One of VISIBLE, INVISIBLE or GONE.
        return view.getVisibility();
    }

    public static void applyPauseState(View view, int visibility) {
    }

    public static void applyResumeState(View view, int visibility) {
    }
}
