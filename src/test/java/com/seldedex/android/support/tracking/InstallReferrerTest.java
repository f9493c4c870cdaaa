/*
 * Robolectric tests of install-referrer handling. A referrer broadcast is parsed into campaign
 * fields and a partner id. The partner is saved to default preferences and ApiEndpoints, and the
 * campaign keeps being added to later events. An explicit offer id in the referrer overrides the
 * partner for the "o" field.
 */
package com.seldedex.android.support.tracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.seldedex.android.support.ApiEndpoints;
import com.seldedex.android.support.EventSink;
import com.seldedex.android.support.SdkRule;
import com.seldedex.android.support.reporting.EventTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    @Rule public SdkRule sdk = new SdkRule();

    @Test
    public void referrerBroadcastStoresCampaignAndPartnerAndReportsIt() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Map<String, String>> events = new ArrayList<>();
        EventTracker.getInstance(app).registerListener(new EventSink() {
            @Override
            public void send(Context context, Map<String, String> event) {
                events.add(event);
            }
        }, new ArrayList<>(Arrays.asList("InstallReferrerReceived", "ScreenView")));

        // The referrer is a query string carrying the campaign source, campaign name and partner
        // id.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=store&utm_campaign=spring&partner_id=P7"));
        // The broadcast is delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the referrer event arrives: the broadcast itself produces no ScreenView.
        assertEquals(1, events.size());
        Map<String, String> event = events.get(0);
        assertEquals("store", event.get("refCampaignSource"));
        assertEquals("spring", event.get("refCampaignName"));
        // partner_id fills both "o" and partnerId, and is also stored in preferences and
        // ApiEndpoints.
        assertEquals("P7", event.get("o"));
        assertEquals("P7", event.get("partnerId"));
        assertEquals("P7", PreferenceManager.getDefaultSharedPreferences(app).getString("partner_id", null));
        assertEquals("P7", ApiEndpoints.getPartnerId());

        // the campaign stays on every later event
        com.seldedex.android.support.reporting.ScreenViewReporter.reportScreenView(app, "Later");
        // The later screen view still carries the campaign name from the referrer.
        assertEquals("spring", events.get(1).get("refCampaignName"));
    }

    @Test
    public void offerIdInTheReferrerWinsOverThePartner() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Map<String, String>> events = new ArrayList<>();
        EventTracker.getInstance(app).registerListener(new EventSink() {
            @Override
            public void send(Context context, Map<String, String> event) {
                events.add(event);
            }
        }, new ArrayList<>(Arrays.asList("InstallReferrerReceived")));
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "partner_id=P7&o=OFFER"));
        shadowOf(Looper.getMainLooper()).idle();
        // An explicit o value wins over the partner id for the "o" field.
        assertEquals("OFFER", events.get(0).get("o"));
    }
}
