package com.seldedex.mobile.browser.cards;

import com.seldedex.android.support.SdkRule;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * SdkRule, plus the browser's own singletons that would keep an earlier test's application or
 * database: they are cleared before BrowserApp.onCreate runs again.
 */
public class CardsRule extends SdkRule {
    private static final String[] SINGLETONS = {"speeddial.SpeedDialConfigManager", "cards.InterstitialManager",
            "history.BookmarkStore", "history.BookmarkDatabaseHelper", "bookmarks.BookmarkManager",
            "bookmarks.BookmarkManager2", "analytics.BrowserStatsTracker", "settings2.BrowserSettings"};

    @Override
    protected void before() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type;
            try {
                type = Class.forName("com.seldedex.mobile.browser." + name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()
                        && field.getType() != String.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        super.before();
    }
}
