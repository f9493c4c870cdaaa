/*
 * Native-ad card built from the recommended-apps layouts. It points the inherited container at its
 * native_ads_container view and shows only when enough ads are loaded and it is not hidden.
 */
package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.seldedex.mobile.browser.utl.R;

public final class RecommendedAppsCard extends NativeAdCardView {
    public RecommendedAppsCard(Context context, Bundle bundle, ScrollView scrollView) {
        super(context, bundle, scrollView, R.layout.recommended_apps_card,
                R.layout.recommended_apps_card_item, R.id.recommended_apps_card);
        container = ((LinearLayout) findViewById(R.id.native_ads_container));
    }

    public final boolean shouldShow() {
        // adCount > 2 means three or more ads are needed; with two the card stays hidden.
        return (adCount > 2) && (!hidden);
    }
}
