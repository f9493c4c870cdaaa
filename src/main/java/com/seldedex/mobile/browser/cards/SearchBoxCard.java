package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.seldedex.mobile.browser.BrowserView;
import com.seldedex.mobile.browser.speeddial.SpeedDialConfigManager;
import com.seldedex.mobile.browser.suggest.BookmarkUpdateReceiver;
import com.seldedex.mobile.browser.suggest.SuggestionManager;
import com.seldedex.mobile.browser.util.BrowserUtils;
import com.seldedex.mobile.browser.utl.R;

/**
 * Search card that expands when the input gains focus and collapses on back, scroll or an outside
 * tap; while expanded, the speed dial card margins animate.
 */
public final class SearchBoxCard extends FrameLayout implements SpeedDialComponent {
    private boolean centerInScreen;
    BrowserView host;
    boolean skipNextFocus;
    AutoCompleteTextView searchInput;
    boolean expanded;
    CardView speedDialCard;

    public SearchBoxCard(Context paramContext, Bundle paramBundle) {
        super(paramContext);
        if (paramBundle != null) {
            // Without a bundle this stays false, so relayoutIfCentered does nothing.
            centerInScreen = paramBundle.getBoolean("centerInScreen", false);
        }
        // The context must be a BrowserView, or this cast throws.
        host = ((BrowserView) paramContext);
        LayoutInflater.from(paramContext).inflate(R.layout.search_box, this);
        searchInput = ((AutoCompleteTextView) findViewById(R.id.search_box));
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
        searchInput.setOnFocusChangeListener(new SearchFocusListener(this));
        searchInput.setOnLongClickListener(new SearchLongClickListener(this));
        searchInput.setOnItemClickListener(new SearchSuggestionClickListener(this));
        speedDialCard = ((CardView) findViewById(R.id.speed_dial_card));
        SuggestionManager.setBaseUrl(SpeedDialConfigManager.getInstance().getSuggestionUrl());
        searchInput.setAdapter(new BookmarkUpdateReceiver(paramContext, true, host.isIncognito()));
        findViewById(R.id.search_button).setOnClickListener(new SearchButtonClickListener(this));
    }

    /**
     * Guarded by expanded, so extra calls from focus loss, back key or outside taps do nothing.
     */
    public final void collapse() {
        if (expanded) {
            expanded = false;
            clearSearch();
            host.pauseTimers();
            // Called with expanded already false, so the margins animate back out.
            animateCardMargins(expanded);
        }
    }

    private void clearSearch() {
        if (searchInput != null) {
            BrowserUtils.hideKeyboard(searchInput, getContext());
            searchInput.setText("");
            // Assumes the grandparent is the fragment's ScrollView; any other parent type makes
            // this cast throw.
            searchInput.clearFocus();
            ((ScrollView) getParent().getParent()).smoothScrollTo(0, 0);
        }
    }

    final void animateCardMargins(boolean paramBoolean) {
        if (speedDialCard != null) {
            // Both ends read the same dimension, so left and right margins move by equal amounts.
            float f1 = getResources().getDimension(R.dimen.speeddial_card_margin_horizontal);
            float f2 = getResources().getDimension(R.dimen.speeddial_card_margin_horizontal);
            ViewGroup.MarginLayoutParams localMarginLayoutParams = (ViewGroup.MarginLayoutParams) speedDialCard
                    .getLayoutParams();
            float f3 = localMarginLayoutParams.leftMargin;
            float f4 = localMarginLayoutParams.rightMargin;
            CardMarginAnimation localCardMarginAnimation = new CardMarginAnimation(this, paramBoolean,
                    localMarginLayoutParams, f3, f1, f4, f2);

            localCardMarginAnimation.setDuration(250L);
            localCardMarginAnimation.setInterpolator(new DecelerateInterpolator());
            localCardMarginAnimation.setAnimationListener(null);
            speedDialCard.startAnimation(localCardMarginAnimation);
        }
    }

    /**
     * Back is caught before the IME sees it, so one press collapses the search instead of just
     * hiding the keyboard.
     */
    public final boolean dispatchKeyEventPreIme(KeyEvent paramKeyEvent) {
        new StringBuilder().append("dispatchKeyEventPreIme(").append(paramKeyEvent).append(")").toString();
        if ((getContext() != null) && (paramKeyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            KeyEvent.DispatcherState localDispatcherState = getKeyDispatcherState();
            if (localDispatcherState != null) {
                // The first down press with no repeat starts tracking; only an uncancelled up for
                // that same press collapses.
                if ((paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN) && (paramKeyEvent.getRepeatCount() == 0)) {
                    localDispatcherState.startTracking(paramKeyEvent, this);
                    return true;
                }
                if ((paramKeyEvent.getAction() == KeyEvent.ACTION_UP) && (!paramKeyEvent.isCanceled()) && (localDispatcherState
                        .isTracking(paramKeyEvent))) {
                    collapse();
                    return true;
                }
            }
        }
        return super.dispatchKeyEventPreIme(paramKeyEvent);
    }

    public final void pauseComponent() {
    }

    public final void resumeComponent() {
    }

    /**
     * Any scroll while expanded drops focus and clears the query.
     */
    public final void onScroll(int paramInt) {
        if (expanded) {
            searchInput.clearFocus();
            clearSearch();
        }
    }

    public final void relayoutIfCentered() {
        if (centerInScreen) {
            searchInput.clearFocus();
            requestLayout();
        }
    }

    public final void setActive(boolean active) {
    }

    public final CardView getCardView() {
        return speedDialCard;
    }
}
