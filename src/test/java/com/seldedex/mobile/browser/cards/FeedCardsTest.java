/*
 * Tests the news, comics and horoscope cards through their real views and dialogs, with the feeds
 * fetched from the local server in the background. start() points the config at that server,
 * refreshes it, opens the start page and waits until the card shows; tests then wait on fetches
 * and image loads with waitFor. page() turns the pager's position into an item index, allowing for
 * the extra wrap pages at each end, and finds the view showing it. pinch() builds a two-finger
 * zoom gesture. Stored stories, comic choices and the picked birthday outlast a start, which tests
 * check by calling start() again.
 */
package com.seldedex.mobile.browser.cards;

import static com.seldedex.mobile.browser.rss.FeedServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldedex.android.support.ApiEndpoints;
import com.seldedex.android.support.AppConfig;
import com.seldedex.mobile.browser.BrowserRule;
import com.seldedex.mobile.browser.rss.FeedServerRule;
import com.seldedex.mobile.browser.utl.R;
import com.seldedex.mobile.browser.views.TouchImageView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The feed cards on MainActivity's start page, built by SpeedDialFragment from the config that the
 * local server serves: RSSFeedManager (registered by BrowserApp) fetches the feeds, RSSDAO stores them.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedCardsTest {
    private final FeedServerRule feeds = new FeedServerRule();
    /**
     * As the outer rule the feed server is up before BrowserRule's setup and stopped after its
     * teardown.
     */
    @Rule public RuleChain rules = RuleChain.outerRule(feeds).around(new BrowserRule());

    /** Starts MainActivity as the launcher does, on the local server's config, and waits for the card to show. */
    private <T extends View> T start(Class<T> type) throws Exception {
        // Must be set before the refresh, so the refreshed config comes from the local server.
        AppConfig.params.put("configUrl", feeds.url + "/config");
        // get() blocks until the refresh finishes; idling the main looper then runs the
        // main-thread work it posted.
        ApiEndpoints.refresh().get();
        ShadowLooper.idleMainLooper();
        T card = StartPageTest.startPageCard(type);
        if (card instanceof HumorCard) {
            // the comics card loads when the start page is shown again: the user starts the app again
            waitFor(() -> feeds.stored("comic1.xml").size() == 1 && feeds.stored("comic2.xml").size() == 1);
            card = StartPageTest.startPageCard(type);
        }
        // A final copy for the lambda, since card may have been reassigned above.
        final View shown = card;
        waitFor(() -> shown.getVisibility() == View.VISIBLE);
        return card;
    }

    /** The pager's page showing the current item. */
    private static View page(RssPagerCard card) {
        // The pager holds items.size() + 2 positions: position 0 repeats the last item and the
        // final one repeats the first, so item i sits at position i + 1. With 4 items: position 0
        // gives item 3, position 5 gives item 0, position 2 gives item 1.
        int index = card.viewPager.getCurrentItem();
        int item = index == 0 ? card.items.size() - 1 : index == card.items.size() + 1 ? 0 : index - 1;
        // Pages are found by their tag, which holds the item's link, rather than by child index.
        for (int i = 0; i < card.viewPager.getChildCount(); i++) {
            if (card.items.get(item).getLink().equals(card.viewPager.getChildAt(i).getTag())) {
                return card.viewPager.getChildAt(i);
            }
        }
        // Reached when no child carries that link, for example when the page has not been built.
        throw new AssertionError("no page for item " + item);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void newsCardPagesTheStoriesAndATapOpensOneInTheTab() throws Exception {
        RssPagerCard card = start(RssPagerCard.class);
        View first = page(card);
        assertEquals("Harbour bridge reopens after repairs", text(first, R.id.rss_title));
        assertEquals("Local", text(first, R.id.rss_category));
        assertEquals("Local News", text(first, R.id.rss_source));
        // The counter counts from one: the first of four stories.
        assertEquals("1/4", text(first, R.id.rss_pager));

        // Position 2 holds the second item, so the counter reads 2/4.
        card.viewPager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals("2/4", text(page(card), R.id.rss_pager));
        // paging past the last item wraps round to the first
        card.viewPager.setCurrentItem(5, false);
        ShadowLooper.idleMainLooper();
        // Position 5 repeats the first item; the card then moves the pager to that item's real
        // position, 1.
        assertEquals(1, card.viewPager.getCurrentItem());

        page(card).performClick();
        // The first item's link, opened in the tab.
        assertEquals(feeds.url + "/story/1", StartPageTest.loaded());
    }

    @Test
    public void aStoryImageThatFailsToLoadGivesWayToTheFallbackImage() throws Exception {
        // Deleting the first story's image before start makes its request fail.
        new File(feeds.files, "img/news1.png").delete();
        final ImageView image = (ImageView) page(start(RssPagerCard.class)).findViewById(R.id.rss_image);
        waitFor(() -> image.getDrawable() != null);
        // fallback.png is grey all over
        assertEquals(0xff787878, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void aNeighbourStoryImageStillLoadsWhenThePagerDropsEarlierPages() throws Exception {
        RssPagerCard card = start(RssPagerCard.class);
        // the user jumps on before the pictures arrive: pages 0 and 1 are dropped, page 2 stays
        card.viewPager.setCurrentItem(3, false);
        ImageView image = null;
        for (int i = 0; i < card.viewPager.getChildCount(); i++) {
            // Position 2 holds the item linking to story/2, the neighbour kept beside position 3.
            if ((feeds.url + "/story/2").equals(card.viewPager.getChildAt(i).getTag())) {
                image = (ImageView) card.viewPager.getChildAt(i).findViewById(R.id.rss_image);
            }
        }
        final ImageView second = image;
        waitFor(() -> second.getDrawable() != null);
    }

    @Test
    public void newerStoriesWaitBehindTheUpdateButton() throws Exception {
        final RssPagerCard card = start(RssPagerCard.class);
        File news = new File(feeds.files, "feeds/news.xml");
        String xml = new String(Files.readAllBytes(news.toPath()), StandardCharsets.UTF_8);
        // The new item goes before the first existing one, so it heads the feed as its newest
        // story.
        Files.write(news.toPath(), xml.replaceFirst("<item>", "<item><title>Ferry timetable changes</title>"
                + "<link>{server}/story/5</link><pubDate>Fri, 11 Dec 2026 12:00:00 GMT</pubDate></item>\n  <item>")
                .getBytes(StandardCharsets.UTF_8));
        // a minute later the feed is fetched again
        card.lastFetchTime = 0;
        feeds.refetch("news.xml");
        // The card marks the newer stories as pending instead of swapping them in.
        waitFor(() -> card.hasPendingUpdate);

        // the shown stories stay until the user asks for the new ones
        assertEquals(4, card.items.size());
        // Tapping the update button loads the pending stories: the new one comes first, making
        // five.
        page(card).findViewById(R.id.rss_update).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(card.hasPendingUpdate);
        assertEquals("Ferry timetable changes", text(page(card), R.id.rss_title));
        assertEquals("1/5", text(page(card), R.id.rss_pager));
    }

    @Test
    public void withTheFeedServerDownTheStoredStoriesAreShown() throws Exception {
        start(RssPagerCard.class);
        // With the server stopped the refetch fails.
        feeds.stopServer();
        feeds.refetch("news.xml");
        // No condition can be waited on for a failed fetch, so a fixed pause lets it finish before
        // the restart.
        Thread.sleep(1000);
        // the next start, still without the server, shows what was stored
        assertEquals("Harbour bridge reopens after repairs", text(page(start(RssPagerCard.class)), R.id.rss_title));
    }

    @Test
    public void comicCardShowsTheComicsAndATapOpensOneToZoom() throws Exception {
        HumorCard card = start(HumorCard.class);
        // One page for each of the two comic feeds that start() waited on.
        assertEquals(2, card.pagerAdapter.getCount());
        ViewGroup page = (ViewGroup) card.viewPager.getChildAt(card.viewPager.getCurrentItem());
        assertEquals("Stick Figures", text(page, R.id.comic_source));

        page.findViewById(R.id.humor_image).performClick();
        // Taken before idling: the looper run then does the popup's posted work.
        Dialog popup = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        // with the "pinch to zoom" hint and its dismiss button
        assertNotNull(popup.findViewById(R.id.snackbar_action));
        final TouchImageView zoomable = (TouchImageView) popup.findViewById(R.id.image_view);
        waitFor(() -> zoomable.getDrawable() != null);
        // Laid out at 1000 by 1000 so the pinch centred at 500 falls in the middle of the view.
        zoomable.layout(0, 0, 1000, 1000);
        float[] before = new float[9];
        float[] after = new float[9];
        zoomable.getImageMatrix().getValues(before);
        pinch(zoomable, 100, 400);
        zoomable.getImageMatrix().getValues(after);
        // The finger gap grows fourfold from 100 to 400; the scale must end above one and a half
        // times its start.
        assertTrue("zoomed in", after[Matrix.MSCALE_X] > before[Matrix.MSCALE_X] * 1.5f);
        // the close button ends the popup
        popup.findViewById(R.id.close_image_popup).performClick();
        assertFalse(popup.isShowing());
    }

    /**
     * The first finger goes down at c - fromSpan / 2, then eleven events follow 20 ms apart: step
     * 0 puts the second finger down, steps 1 to 10 move both. The fingers stay on y = c, symmetric
     * about x = c, and the span grows linearly; from 100 to 400, step 5 gives a span of 250,
     * fingers at 375 and 625. No up event is sent.
     */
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
            // Pointer index 1 is shifted into the action bits, so this reports the second finger
            // going down.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            // Two pointers, then meta state, button state, x and y precision, device id, edge
            // flags, source and flags.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, action, 2, props,
                    new MotionEvent.PointerCoords[] {p0, p1}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void comicChoiceIsSavedAndReloadsTheCard() throws Exception {
        final HumorCard card = start(HumorCard.class);
        card.findViewById(R.id.comic_settings).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        ShadowLooper.idleMainLooper();
        // The dialog's list is measured and laid out so getChildAt returns its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
        assertEquals("Stick Figures", text(list.getChildAt(0), R.id.humor_settings_text));
        // the first comic always stays chosen
        assertFalse(list.getChildAt(0).findViewById(R.id.humor_settings_check).isEnabled());
        CheckBox second = (CheckBox) list.getChildAt(1).findViewById(R.id.humor_settings_check);
        assertTrue(second.isChecked());
        // Unchecking the second comic and confirming saves the choice; the card then reloads with
        // one item.
        second.performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> card.items.size() == 1);

        assertEquals(1, card.pagerAdapter.getCount());
        // the choice is kept: the next start shows the chosen comic only
        assertEquals(1, start(HumorCard.class).pagerAdapter.getCount());
    }

    @Test
    public void horoscopeCardShowsTheSignAndTextOfAPickedBirthday() throws Exception {
        AstrologyCard card = start(AstrologyCard.class);
        assertEquals(View.VISIBLE, card.birthdayView.getVisibility());
        assertEquals(View.GONE, card.signView.getVisibility());

        // cancelling the date picker leaves the card unchanged
        card.findViewById(R.id.astro_pick_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, card.birthdayView.getVisibility());

        card.findViewById(R.id.astro_pick_date).performClick();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 3 is April, a birthday the card reads as Aries.
        picker.updateDate(1990, 3, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, card.signView.getVisibility());
        assertEquals("Aries", text(card, R.id.astro_sign_name));
        assertTrue(text(card, R.id.astro_sign_date).endsWith("December, 2026"));
        assertEquals("A good day to start something new.", text(card, R.id.astro_sign_detail));

        // The more button lifts the detail text's line limit to 50.
        card.findViewById(R.id.astro_more).performClick();
        assertEquals(50, ((TextView) card.findViewById(R.id.astro_sign_detail)).getMaxLines());

        // the picked birthday is kept: the next start shows the sign at once
        assertEquals("Aries", text(start(AstrologyCard.class), R.id.astro_sign_name));
    }
}
