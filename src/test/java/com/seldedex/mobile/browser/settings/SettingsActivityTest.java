/*
 * Robolectric tests of SettingsActivity's rows and dialogs. Before each test the BrowserSettings
 * singleton is dropped by reflection, recreated, and given "useHomepage" = "always" before the
 * activity is built. The helpers click rows by id, read TextView text, take the most recently
 * shown dialog from ShadowDialog, and press OK, then idle the main looper so posted work runs
 * before assertions. Each test checks both the value stored in BrowserSettings and the summary
 * text the row shows.
 */
package com.seldedex.mobile.browser.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.seldedex.android.support.logging.AppInfo;
import com.seldedex.mobile.browser.MainActivity;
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
public class SettingsActivityTest {
    private BrowserSettings settings;
    private SettingsActivity activity;

    @Before
    public void openSettings() throws Exception {
        // the singleton would still hold an earlier test's preferences
        Field instance = BrowserSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        settings = BrowserSettings.getInstance(RuntimeEnvironment.getApplication());
        // Written before the activity is built, so the screen starts with this value in place.
        settings.putString("useHomepage", "always");
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Clicks the rows in the given order; every id must exist in the activity or findViewById
     * returns null and the click throws.
     */
    private void click(int... views) {
        for (int view : views) {
            activity.findViewById(view).performClick();
        }
    }

    private String text(int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }

    /**
     * Always the latest dialog, so while a nested dialog is open this returns it rather than the
     * one that opened it.
     */
    private static AlertDialog shown() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs work the OK button posted to the main looper, so the settings are written
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks a choice of the shown radio dialog and presses OK. */
    private static void choose(int setting) {
        // The setting ids are radio choices inside the dialog's layout.
        shown().findViewById(setting).performClick();
        ok(shown());
    }

    @Test
    public void generalRowsWriteTheirSettings() {
        click(R.id.layoutSearch);
        choose(R.id.setting2);
        assertEquals(2, settings.getSearchEngine());
        assertEquals("Bing", text(R.id.searchText));

        click(R.id.layoutUserAgent);
        AlertDialog agents = shown();
        agents.findViewById(R.id.setting3).performClick();
        // The custom agent field is the third child of the radio group's parent, so this depends
        // on that layout's child order.
        EditText agent = (EditText) ((android.view.ViewGroup) agents.findViewById(R.id.radio_settings_group).getParent()).getChildAt(2);
        agent.setText("TestAgent/1.0");
        ok(agents);
        assertEquals(3, settings.getUserAgentChoice());
        assertEquals("TestAgent/1.0", settings.getUserAgentString());

        click(R.id.rTextSize);
        choose(R.id.setting1);
        assertEquals(1, settings.getTextSize());

        click(R.id.layoutDownload);
        AlertDialog download = shown();
        download.findViewById(R.id.setting1).performClick();
        EditText path = (EditText) download.findViewById(R.id.custom_entry);
        // the storage root prefix can't be edited away
        path.getText().delete(0, 3);
        assertEquals(AppInfo.storageRoot + "/", path.getText().toString());
        path.append("Download/Saved");
        ok(download);
        assertEquals(1, settings.getDownloadLocationSelection());
        // Only the part typed after the fixed prefix is stored as the directory, while the row's
        // summary shows the full path.
        assertEquals("Download/Saved", settings.getDownloadDirectory());
        assertTrue(text(R.id.downloadText).endsWith("/Download/Saved"));

        // Each toggle row flips its setting once: immersive mode turns on, wide viewport and
        // overview mode turn off.
        click(R.id.rImmersiveMode, R.id.rWideViewPort, R.id.rOverView);
        assertTrue(settings.isImmersiveMode());
        assertFalse(settings.isWideViewport());
        assertFalse(settings.isOverviewMode());
    }

    @Test
    public void homepageKeepsAnEmptyCustomAddressUnsaved() {
        click(R.id.layoutHomepage);
        AlertDialog homepage = shown();
        // Choosing the third option opens a nested dialog with the custom address field, which
        // shown() now returns; OK with an empty field leaves the homepage unset.
        homepage.findViewById(R.id.setting3).performClick();
        ((EditText) shown().findViewById(R.id.custom_homepage)).setText("");
        ok(shown());
        assertNull(settings.getHomePage());

        // Picking another option and then the third again reopens the custom dialog; its OK and
        // then the outer OK save the address with index 3.
        homepage.findViewById(R.id.setting2).performClick();
        homepage.findViewById(R.id.setting3).performClick();
        ((EditText) shown().findViewById(R.id.custom_homepage)).setText("http://my.example/");
        ok(shown());
        ok(homepage);
        assertEquals("http://my.example/", settings.getHomePage());
        assertEquals(3, settings.getHomepageIndex());
        assertEquals("http://my.example/", text(R.id.homepageText));

        click(R.id.layoutHomepage);
        // The second option stores "about:blank" and index 2.
        choose(R.id.setting2);
        assertEquals("about:blank", settings.getHomePage());
        assertEquals(2, settings.getHomepageIndex());
    }

    @Test
    public void aboutLinksOpenInTheBrowser() {
        click(R.id.layoutAbout);
        assertEquals("2.4.3.3065", ((TextView) shown().findViewById(R.id.about_version_text)).getText().toString());
        // The EULA link starts MainActivity with the document's address as data and finishes the
        // settings screen.
        shown().findViewById(R.id.about_eula).performClick();
        Intent eula = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), eula.getComponent().getClassName());
        assertEquals("http://static.example/legal/browser-eula.html", eula.getDataString());
        assertTrue(activity.isFinishing());

        // The about dialog is still the latest, so its privacy link can be clicked after the
        // activity starts finishing.
        shown().findViewById(R.id.about_pp).performClick();
        assertEquals("http://static.example/legal/browser-pp.html",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
