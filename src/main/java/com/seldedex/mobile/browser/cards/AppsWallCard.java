/*
 * Specializes the native ad card with the apps-wall card and item layouts. It points the inherited
 * container at the wall's row container and shows the card only while ads exist.
 */
package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.seldedex.mobile.browser.utl.R;

public final class AppsWallCard extends NativeAdCardView {

    public AppsWallCard(Context context, Bundle bundle, ScrollView scrollview) {
        super(context, bundle, scrollview, R.layout.apps_wall_card, R.layout.apps_wall_card_item,
                R.id.apps_wall_card);
        container = (LinearLayout) findViewById(R.id.app_wall_container);
    }

    @Override
    public final boolean shouldShow() {
        // Both conditions must hold: zero ads or a set hidden flag keeps the card off.
        return adCount > 0 && !hidden;
    }
}
