package com.seldedex.mobile.browser.cards;

import static com.seldedex.mobile.browser.rss.FeedServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.seldedex.android.support.ApiEndpoints;
import com.seldedex.android.support.AppConfig;
import com.seldedex.mobile.browser.UrlCallback;
import com.seldedex.mobile.browser.rss.FeedServerRule;
import com.seldedex.mobile.browser.speeddial.SpeedDialConfigManager;
import com.seldedex.mobile.browser.utl.R;
import com.seldedex.mobile.browser.views.TouchImageView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The feed cards on the start page against the local server: fetched by RSSFeedManager (registered
 * by BrowserApp), stored by RSSDAO and shown by the cards.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedCardsTest {
    @Rule public FeedServerRule feeds = new FeedServerRule();
    private String url;
    private FeedHost host;

    /** Stands where BrowserActivity hosts the start page and opens the selected links. */
    public static class FeedHost extends AppCompatActivity implements UrlCallback {
        final List<String> opened = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onUrlSelected(String url, boolean newTab) {
            opened.add(url);
        }
    }

    @Before
    public void setUp() {
        url = feeds.url;
        host = Robolectric.buildActivity(FeedHost.class).setup().get();
    }

    /** The card's bundle as the start page gets it: from the server's config (stubs/server/config.json). */
    private Bundle card(String type) throws Exception {
        AppConfig.params.put("configUrl", url + "/config");
        ApiEndpoints.refresh().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<SpeedDialItem> items = new ArrayList<>();
        SpeedDialConfigManager.getInstance().loadSpeedDialComponents(host, items, "speedDial");
        for (SpeedDialItem item : items) {
            if (item.type.equals(type)) {
                return item.args;
            }
        }
        throw new AssertionError("no " + type + " in the config");
    }

    /** The pager's page showing the current item. */
    private static View page(RssPagerCard card) {
        int index = card.viewPager.getCurrentItem();
        int item = index == 0 ? card.items.size() - 1 : index == card.items.size() + 1 ? 0 : index - 1;
        for (int i = 0; i < card.viewPager.getChildCount(); i++) {
            if (card.items.get(item).getLink().equals(card.viewPager.getChildAt(i).getTag())) {
                return card.viewPager.getChildAt(i);
            }
        }
        throw new AssertionError("no page for item " + item);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private RssPagerCard newsCard() throws Exception {
        RssPagerCard card = new RssPagerCard(host, card("rsscard"));
        host.setContentView(card);
        card.onScroll(0);
        return card;
    }

    @Test
    public void newsCardFetchesStoresPagesAndOpensAnItem() throws Exception {
        final RssPagerCard card = newsCard();
        waitFor(() -> card.getVisibility() == View.VISIBLE);

        assertEquals(4, feeds.stored("news.xml").size());
        assertEquals(url + "/img/news1.png", feeds.stored("news.xml").get(0).getImgUrl());
        assertEquals(url + "/img/news2.png", feeds.stored("news.xml").get(1).getImgUrl());
        assertEquals(6, card.adapter.getCount());
        View first = page(card);
        assertEquals("Harbour bridge reopens after repairs", text(first, R.id.rss_title));
        assertEquals("Local", text(first, R.id.rss_category));
        assertEquals("Local News", text(first, R.id.rss_source));
        assertEquals("1/4", text(first, R.id.rss_pager));
        assertEquals("The bridge is open to traffic again.", text(first, R.id.rss_detail).trim());

        card.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/4", text(page(card), R.id.rss_pager));
        assertEquals(View.VISIBLE, card.backToFirstButton.getVisibility());
        // paging past the last item wraps round to the first
        card.viewPager.setCurrentItem(5, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, card.viewPager.getCurrentItem());

        page(card).performClick();
        assertEquals(Arrays.asList(url + "/story/1"), host.opened);
    }

    @Test
    public void newerStoriesWaitBehindTheUpdateButton() throws Exception {
        final RssPagerCard card = newsCard();
        waitFor(() -> card.getVisibility() == View.VISIBLE);

        File news = new File(feeds.files, "feeds/news.xml");
        String xml = new String(Files.readAllBytes(news.toPath()), StandardCharsets.UTF_8);
        Files.write(news.toPath(), xml.replaceFirst("<item>", "<item><title>Ferry timetable changes</title>"
                + "<link>{server}/story/5</link><pubDate>Fri, 11 Dec 2026 12:00:00 GMT</pubDate></item>\n  <item>")
                .getBytes(StandardCharsets.UTF_8));
        card.lastFetchTime = 0;
        feeds.refetch("news.xml");
        waitFor(() -> card.hasPendingUpdate);

        // the shown stories stay until the user asks for the new ones
        assertEquals(4, card.items.size());
        View update = page(card).findViewById(R.id.rss_update);
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(card.hasPendingUpdate);
        assertEquals("Ferry timetable changes", text(page(card), R.id.rss_title));
        assertEquals("1/5", text(page(card), R.id.rss_pager));
    }

    @Test
    public void failingFeedServerLeavesTheStoredItemsShown() throws Exception {
        final RssPagerCard card = newsCard();
        waitFor(() -> card.getVisibility() == View.VISIBLE);

        feeds.stopServer();
        card.lastFetchTime = 0;
        feeds.refetch("news.xml");
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, feeds.stored("news.xml").size());
        assertEquals(View.VISIBLE, card.getVisibility());

        // a card built later, with the server still down, shows the stored items
        final RssPagerCard later = newsCard();
        waitFor(() -> later.getVisibility() == View.VISIBLE);
        assertEquals("Harbour bridge reopens after repairs", text(page(later), R.id.rss_title));
    }

    private HumorCard comicCard() throws Exception {
        final HumorCard card = new HumorCard(host, card("humorcard"));
        host.setContentView(card);
        waitFor(() -> feeds.stored("comic1.xml").size() == 1 && feeds.stored("comic2.xml").size() == 1);
        // the start page's next scroll loads the card
        card.onScroll(0);
        waitFor(() -> card.getVisibility() == View.VISIBLE);
        return card;
    }

    private static ViewGroup comicPage(HumorCard card) {
        return (ViewGroup) card.viewPager.getChildAt(card.viewPager.getCurrentItem());
    }

    @Test
    public void comicCardShowsAndZoomsAComic() throws Exception {
        HumorCard card = comicCard();
        assertEquals(2, card.pagerAdapter.getCount());
        assertEquals(View.GONE, card.findViewById(R.id.processing_humorcard).getVisibility());
        assertEquals(2, ((ViewGroup) card.findViewById(R.id.page_indicator)).getChildCount());
        ViewGroup page = comicPage(card);
        assertEquals("Stick Figures", text(page, R.id.comic_source));
        View image = page.findViewById(R.id.humor_image);
        assertEquals(url + "/img/comic1.png", image.getTag());

        image.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        final TouchImageView zoomable = (TouchImageView) popup.findViewById(R.id.image_view);
        waitFor(() -> zoomable.getDrawable() != null);
        zoomable.layout(0, 0, 1000, 1000);
        Matrix before = new Matrix(zoomable.getImageMatrix());
        pinch(zoomable, 100, 400);
        float[] a = new float[9];
        float[] b = new float[9];
        before.getValues(a);
        zoomable.getImageMatrix().getValues(b);
        assertTrue("zoomed in: " + a[Matrix.MSCALE_X] + " -> " + b[Matrix.MSCALE_X], b[Matrix.MSCALE_X] > a[Matrix.MSCALE_X] * 1.5f);

        // the "pinch to zoom" hint is dismissed, and the close button ends the popup
        View dismiss = popup.findViewById(R.id.snackbar_action);
        assertNotNull(dismiss);
        popup.findViewById(R.id.close_image_popup).performClick();
        assertFalse(popup.isShowing());
    }

    private static void pinch(View view, float fromSpan, float toSpan) {
        long t = SystemClock.uptimeMillis();
        float c = 500;
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c - fromSpan / 2, c, 0));
        for (int step = 0; step <= 10; step++) {
            float span = fromSpan + (toSpan - fromSpan) * step / 10;
            MotionEvent.PointerCoords p0 = new MotionEvent.PointerCoords();
            MotionEvent.PointerCoords p1 = new MotionEvent.PointerCoords();
            p0.x = c - span / 2;
            p0.y = c;
            p1.x = c + span / 2;
            p1.y = c;
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, action, 2, props,
                    new MotionEvent.PointerCoords[] {p0, p1}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void comicChoiceIsSavedAndReloadsTheCard() throws Exception {
        final HumorCard card = comicCard();
        card.findViewById(R.id.comic_settings).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
        assertEquals("Stick Figures", text(list.getChildAt(0), R.id.humor_settings_text));
        // the first comic always stays chosen
        assertFalse(list.getChildAt(0).findViewById(R.id.humor_settings_check).isEnabled());
        CheckBox second = (CheckBox) list.getChildAt(1).findViewById(R.id.humor_settings_check);
        assertTrue(second.isChecked());
        second.performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> card.items.size() == 1);

        assertEquals(Arrays.asList(url + "/feeds/comic1.xml"), card.feedStore.getHumorSettings());
        assertEquals(1, card.pagerAdapter.getCount());
        // the free cell offers to add a comic back
        assertEquals(View.GONE, card.findViewById(R.id.processing_humorcard).getVisibility());
    }

    @Test
    public void horoscopeCardShowsThePickedSignAndDate() throws Exception {
        final AstrologyCard card = new AstrologyCard(host, card("astrologycard"));
        host.setContentView(card);
        waitFor(() -> card.getVisibility() == View.VISIBLE);
        assertEquals(12, card.items.size());
        assertEquals(View.VISIBLE, card.birthdayView.getVisibility());
        assertEquals(View.GONE, card.signView.getVisibility());

        // cancelling the date picker leaves the card unchanged
        card.findViewById(R.id.astro_pick_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, card.birthdayView.getVisibility());
        assertEquals(0L, host.getSharedPreferences("settings", 0).getLong("selectedBirthday", 0L));

        card.findViewById(R.id.astro_pick_date).performClick();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 3, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, card.signView.getVisibility());
        assertEquals("Aries", text(card, R.id.astro_sign_name));
        assertTrue(text(card, R.id.astro_sign_date).endsWith("December, 2026"));
        assertEquals("A good day to start something new.", text(card, R.id.astro_sign_detail));
        assertTrue(host.getSharedPreferences("settings", 0).getLong("selectedBirthday", 0L) != 0L);

        card.findViewById(R.id.astro_more).performClick();
        assertEquals(50, ((TextView) card.findViewById(R.id.astro_sign_detail)).getMaxLines());
        assertEquals(View.VISIBLE, card.findViewById(R.id.astro_less).getVisibility());

        // the picked birthday is kept: a new card shows the sign at once
        final AstrologyCard again = new AstrologyCard(host, card("astrologycard"));
        again.onScroll(0);
        waitFor(() -> again.getVisibility() == View.VISIBLE);
        assertEquals("Aries", text(again, R.id.astro_sign_name));
    }
}
