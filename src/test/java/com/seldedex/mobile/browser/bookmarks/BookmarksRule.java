package com.seldedex.mobile.browser.bookmarks;

import com.seldedex.android.support.ApiEndpoints;
import com.seldedex.android.support.SdkRule;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Also clears the singletons of the bookmark and history stores, which would otherwise keep an
 * earlier test's database open.
 */
public class BookmarksRule extends SdkRule {
    /**
     * Names are relative to com.seldedex.mobile.browser. A name that no longer resolves makes
     * Class.forName throw, so every test using this rule fails in setup.
     */
    private static final String[] SINGLETONS = {"bookmarks.BookmarkManager", "bookmarks.BookmarkRepository",
            "history.BookmarkDatabaseHelper", "history.BookmarkStore", "speeddial.SpeedDialConfigManager",
            "cards.InterstitialManager", "suggest.SuggestionManager"};

    @Override
    protected void before() throws Exception {
        // Cleared before super.before so that setup, and the config import below, build new
        // singletons rather than reuse an earlier test's.
        clearStores();
        super.before();
        // BrowserApp hands the config to SpeedDialConfigManager, which imports the config's
        // bookmarks, at start and again after the start's config refresh: once that has run, each
        // test starts without them
        ApiEndpoints.refresh().get();
        ShadowLooper.idleMainLooper();
        BookmarkManager.getInstance(RuntimeEnvironment.getApplication()).store.removeConfigBookmarks();
    }

    @Override
    protected void after() {
        // Cleared after super.after, so nothing the parent's teardown touches is rebuilt on a
        // store that is already gone.
        super.after();
        try {
            clearStores();
        } catch (Exception e) {
            // after() cannot throw checked exceptions, so reflection failures surface unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Nulls every static, non-final reference field of the listed classes, so the next getInstance
     * builds afresh. Finals are skipped because Field.set refuses static finals. Primitives are
     * skipped because they cannot take null.
     */
    static void clearStores() throws Exception {
        for (String name : SINGLETONS) {
            for (Field field : Class.forName("com.seldedex.mobile.browser." + name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
