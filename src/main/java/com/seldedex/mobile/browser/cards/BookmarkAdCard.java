/*
 * Native-ad card that fills the bookmark_ad_wrapper layout and reports each loaded or removed ad
 * index to an AdLoadedListener. BookmarksCard implements that listener to add or drop the ad tile
 * at the front of its grid.
 */
package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.seldedex.mobile.browser.utl.R;

public final class BookmarkAdCard extends NativeAdCardView {
    private AdLoadedListener adListener;

    public BookmarkAdCard(final Context context, final Bundle args,
                          final ScrollView scrollView, final AdLoadedListener
                                  adListener) {
        super(
                context,
                args,
                scrollView,
                R.layout.bookmark_ad_wrapper,
                R.layout.recommended_apps_card_item,
                -1
        );
        this.adListener = adListener;
        // The ad container is the wrapper's LinearLayout from this view's hierarchy.
        container = (LinearLayout) findViewById(R.id.bookmark_ad_wrapper);
    }

    @Override
    public final void onAdLoaded(final int i) {
        super.onAdLoaded(i);
        // The listener hears of the ad after the base class has handled it, and the visible ads
        // are rechecked afterwards.
        adListener.onAdLoaded(i);
        checkVisibleAds();
    }

    @Override
    public final boolean shouldShow() {
        // Shown only while at least one ad is loaded and the card is not hidden.
        return adCount > 0 && !hidden;
    }

    @Override
    protected final ViewGroup getContainer() {
        return null;
    }

    @Override
    public final void onAdRemoved(final int i) {
        super.onAdRemoved(i);
        adListener.onAdRemoved(i);
    }

    public interface AdLoadedListener {
        void onAdLoaded(int index);

        void onAdRemoved(int index);
    }
}
