package com.seldedex.android.support.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.seldedex.android.support.ApiEndpoints;
import com.seldedex.android.support.Analytics;
import com.seldedex.android.support.events.EventType;
import com.seldedex.android.support.reporting.HeartBeat;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracking receiver class defined in config file. Used to receive install referrer
 * from playstore and report the event for attribution.
 */
public class APNTrackingReceiver extends BroadcastReceiver {

    private static final String TAG = APNTrackingReceiver.class.getSimpleName();
    private String partnerId;

    /**
     * Overridden method of BroadcastReceiver Class
     * @param context Application context
     * @param intent listener for handle receiving of install referrer
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        String installReferrer = "com.android.vending.INSTALL_REFERRER";
        // Only install referrer broadcasts that carry a referrer are parsed; every broadcast still
        // reaches the heartbeat scheduling at the end.
        if (referrer != null && installReferrer.equals(intent.getAction())){
            Context applicationContext = context.getApplicationContext();
            // Create a mapping between Google Analytics installer referrer tags and Analytics tags
            Map<String, String> googleRefCampaignTrackingMapping = new HashMap<>();

            googleRefCampaignTrackingMapping.put("utm_campaign", "refCampaignName");
            googleRefCampaignTrackingMapping.put("utm_source", "refCampaignSource");
            googleRefCampaignTrackingMapping.put("utm_medium", "refCampaignMedium");
            googleRefCampaignTrackingMapping.put("utm_term", "refCampaignTerm");
            googleRefCampaignTrackingMapping.put("utm_content", "refCampaignContent");

            // Parse the referrer string and add to a Map
            Map<String, String> referrerParams = new HashMap<>();
            // "utm_source=a&o=5&flag" becomes {utm_source=a, o=5}. Pieces without exactly one "=",
            // such as "flag" or "x=y=z", are dropped, and values are not URL-decoded.
            String[] refParams = referrer.split("&");

            for (String param: refParams) {
                String[] keyVal = param.split("=");
                if (keyVal.length == 2) {
                    referrerParams.put(keyVal[0], keyVal[1]);
                }
            }

            Map<String, String> installReferrerMap = new HashMap<String, String>();

            // All five mapped keys are written, so a utm parameter missing from the referrer is
            // mapped with a null value.
            for (String key: googleRefCampaignTrackingMapping.keySet()) {
                installReferrerMap.put(googleRefCampaignTrackingMapping.get(key),
                        referrerParams.get(key));

                if ("refCampaignName".equals(key)) {
                    new StringBuilder("=> Key: refCampaignName value: ").append(referrerParams.get(key));
                }
            }

            // Store partner_id from the referrer in preferences
            if(referrerParams.containsKey("partner_id")) {
                // Stored with commit, which writes synchronously, and also used as the offer id
                // under "o".
                new StringBuilder("=> Putting partner Id in preferences ").append(referrerParams.get("partner_id"));

                // Setting the partner Id from referrer info in Preferences
                PreferenceManager.getDefaultSharedPreferences(applicationContext)
                        .edit().putString("partner_id_from_ref", referrerParams.get("partner_id")).commit();

                installReferrerMap.put("o", referrerParams.get("partner_id"));

            }

            // If referrer contains Offer Id from o param, use the offerId
            if (referrerParams.containsKey("o")) {
                // Runs after the partner id step, so an explicit "o" wins: "partner_id=7&o=9"
                // gives o=9.
                installReferrerMap.put("o", referrerParams.get("o"));
            }

            new StringBuilder("=> INSTALL_REFERRER The installReferrerMap is:").append(installReferrerMap);

            ApiEndpoints.getInstance();

            // Get Analytics instance and persist fields from install referrer
            Analytics analytics = Analytics.getInstance(context.getApplicationContext());
            analytics.persistFields(installReferrerMap);

            // Send tracking events
            TrackingManager.getInstance(context.getApplicationContext());
            // Comes from the attribution library and is stored under "partner_id", separate from
            // the referrer's "partner_id_from_ref".
            String partnerId = TrackingManager.getPartnerId();
            if (partnerId != null && !TextUtils.isEmpty(partnerId)) {
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit().putString("partner_id", partnerId).apply();

                Map<String, String> attributionParams = new HashMap<>();
                attributionParams.put("partnerId", partnerId);

                analytics.persistFields(attributionParams);
            }

            analytics.track(context, EventType.InstallReferrerReceived, installReferrerMap);
        }

        // Runs for every broadcast this receiver gets, whether it carried a referrer or not.
        HeartBeat.scheduleHeartBeat(context);
        ApiEndpoints.refresh();
    }
}
