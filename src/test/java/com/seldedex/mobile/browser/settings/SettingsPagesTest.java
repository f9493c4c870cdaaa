/*
 * Tests AdvancedSettingsFragment and PrivacySettingsFragment hosted on their own in a plain
 * AppCompatActivity. Before each test the BrowserSettings singleton is cleared by reflection and
 * recreated, so values from earlier tests do not leak in. open adds the fragment to the activity's
 * content view and returns its view; click presses rows on that view, and choose picks a radio
 * option of the latest dialog and confirms it. Each test asserts the values BrowserSettings
 * returns after the clicks, plus a row summary text for the rendering choice.
 */
package com.seldedex.mobile.browser.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.seldedex.mobile.browser.settings2.BrowserSettings;
import com.seldedex.mobile.browser.utl.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
    private BrowserSettings settings;

    @Before
    public void freshSettings() throws Exception {
        // the singleton would still hold an earlier test's preferences
        Field instance = BrowserSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        settings = BrowserSettings.getInstance(RuntimeEnvironment.getApplication());
    }

    private View open(Fragment page) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commit only schedules the transaction; executing pending transactions makes getView
        // non-null before it is returned.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        return page.getView();
    }

    private static void click(View page, int... rows) {
        for (int row : rows) {
            page.findViewById(row).performClick();
        }
    }

    /** Picks a choice of the shown radio dialog and presses OK. */
    static void choose(int setting) {
        // Package-visible so other settings tests can reuse it; idling the main looper lets work
        // posted by OK finish before the caller asserts.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(setting).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void advancedRowsWriteTheirSettings() {
        View page = open(new AdvancedSettingsFragment());
        // Each row is clicked once: pop-ups and cookies end disabled, incognito cookies and image
        // blocking enabled, tab restore disabled.
        click(page, R.id.rAllowPopups, R.id.rAllowCookies, R.id.rAllowIncognitoCookies, R.id.layoutImages,
                R.id.rRestoreTabs);
        assertFalse(settings.isNewWindowsAllowed());
        assertFalse(settings.isCookiesEnabled());
        assertTrue(settings.isIncognitoCookiesEnabled());
        assertTrue(settings.isBlockImages());
        assertFalse(settings.isRestoreClosed());

        click(page, R.id.layoutRendering);
        // The second rendering option stores mode 2 and updates the row's summary text.
        choose(R.id.setting2);
        assertEquals(2, settings.getRenderMode());
        assertEquals("Grayscale", ((TextView) page.findViewById(R.id.renderText)).getText().toString());
    }

    @Test
    public void privacyRowsWriteTheirSettings() {
        View page = open(new PrivacySettingsFragment());
        // All four rows end enabled after one click each, and a second click on clear history
        // turns it back off, so these rows toggle.
        click(page, R.id.rClearCache, R.id.rClearHistory, R.id.rClearCookies, R.id.rSaveFormData);
        assertTrue(settings.isCacheEnabled());
        assertTrue(settings.isClearHistoryOnExit());
        assertTrue(settings.isClearCookiesOnExit());
        assertTrue(settings.isSaveFormData());
        click(page, R.id.rClearHistory);
        assertFalse(settings.isClearHistoryOnExit());
    }
}
