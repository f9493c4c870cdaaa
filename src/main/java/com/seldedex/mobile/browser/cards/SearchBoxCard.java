/*
 * Search box card for the speed dial. It inflates a search field inside a CardView and wires the
 * field to listeners that submit text to the host BrowserView, show suggestions, and expand or
 * collapse the box. The expanded flag is shared with those listeners: gaining focus sets it and
 * animates the card's margins outward, while collapse, the back key or losing focus clears it,
 * empties the field and scrolls the outer ScrollView to the top. The fragment drives the card
 * through SpeedDialComponent.
 */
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
import com.seldedex.mobile.browser.suggest.SuggestionAdapter;
import com.seldedex.mobile.browser.suggest.SuggestionManager;
import com.seldedex.mobile.browser.util.BrowserUtils;
import com.seldedex.mobile.browser.utl.R;

public final class SearchBoxCard extends FrameLayout implements SpeedDialComponent {
    /**
     * Read from the card properties; when true, relayoutIfCentered drops focus and lays the card
     * out again.
     */
    private boolean centerInScreen;
    BrowserView host;
    /**
     * Set by the long-click listener and cleared by the focus listener.
     */
    boolean skipNextFocus;
    AutoCompleteTextView searchInput;
    /**
     * True while the search UI is expanded; read by collapse, onScroll, the search button and the
     * focus listener.
     */
    boolean expanded;
    /**
     * The view animated by CardMarginAnimation and returned to the fragment for margin resets.
     */
    CardView speedDialCard;

    public SearchBoxCard(Context context, Bundle cardProperties) {
        super(context);
        if (cardProperties != null) {
            centerInScreen = cardProperties.getBoolean("centerInScreen", false);
        }
        // The context must be a BrowserView or this cast throws ClassCastException; the host
        // receives searches and expand and collapse events.
        host = ((BrowserView) context);
        LayoutInflater.from(context).inflate(R.layout.search_box, this);
        searchInput = ((AutoCompleteTextView) findViewById(R.id.search_box));
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
        searchInput.setOnFocusChangeListener(new SearchFocusListener(this));
        searchInput.setOnLongClickListener(new SearchLongClickListener(this));
        searchInput.setOnItemClickListener(new SearchSuggestionClickListener(this));
        speedDialCard = ((CardView) findViewById(R.id.speed_dial_card));
        // The suggestion base URL is set statically from the config before the adapter that uses
        // it is created.
        SuggestionManager.setBaseUrl(SpeedDialConfigManager.getInstance().getSuggestionUrl());
        // The adapter is told whether the host is incognito.
        searchInput.setAdapter(new SuggestionAdapter(context, true, host.isIncognito()));
        findViewById(R.id.search_button).setOnClickListener(new SearchButtonClickListener(this));
    }

    public final void collapse() {
        // The guard makes repeat calls harmless: only the first call after an expand notifies the
        // host and animates.
        if (expanded) {
            expanded = false;
            clearSearch();
            host.onSearchBoxCollapsed();
            // expanded is already false at this point, so the animation runs in the collapsing
            // direction.
            animateCardMargins(expanded);
        }
    }

    private void clearSearch() {
        if (searchInput != null) {
            BrowserUtils.hideKeyboard(searchInput, getContext());
            searchInput.setText("");
            searchInput.clearFocus();
            ((ScrollView) getParent().getParent()).smoothScrollTo(0, 0);
        }
    }

    final void animateCardMargins(boolean expand) {
        if (speedDialCard != null) {
            // Both end values use the same horizontal dimension, and the start values are the
            // card's current margins.
            float endLeft = getResources().getDimension(R.dimen.speeddial_card_margin_horizontal);
            float endRight = getResources().getDimension(R.dimen.speeddial_card_margin_horizontal);
            ViewGroup.MarginLayoutParams cardParams = (ViewGroup.MarginLayoutParams) speedDialCard
                    .getLayoutParams();
            float startLeft = cardParams.leftMargin;
            float startRight = cardParams.rightMargin;
            CardMarginAnimation animation = new CardMarginAnimation(this, expand,
                    cardParams, startLeft, endLeft, startRight, endRight);

            // The animation takes 250 ms and eases out with a DecelerateInterpolator.
            animation.setDuration(250L);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(null);
            speedDialCard.startAnimation(animation);
        }
    }

    public final boolean dispatchKeyEventPreIme(KeyEvent event) {
        new StringBuilder().append("dispatchKeyEventPreIme(").append(event).append(")").toString();
        // Back is handled before the IME sees it. A first key-down starts tracking, and a
        // matching, non-cancelled key-up collapses the card. Both return true, so the back press
        // is consumed here.
        if ((getContext() != null) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            KeyEvent.DispatcherState dispatcherState = getKeyDispatcherState();
            if (dispatcherState != null) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
                    dispatcherState.startTracking(event, this);
                    return true;
                }
                if ((event.getAction() == KeyEvent.ACTION_UP) && (!event.isCanceled()) && (dispatcherState
                        .isTracking(event))) {
                    collapse();
                    return true;
                }
            }
        }
        // Other keys, and back without a dispatcher state, go through the normal pre-IME dispatch.
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * Pause, resume and setActive have no effect for this card.
     */
    public final void pauseComponent() {
    }

    public final void resumeComponent() {
    }

    /**
     * Any scroll report while expanded drops focus first. That normally fires the focus listener,
     * which calls collapse; clearSearch then hides the keyboard and scrolls to the top.
     */
    public final void onScroll(int state) {
        if (expanded) {
            searchInput.clearFocus();
            clearSearch();
        }
    }

    /**
     * Only cards configured with centerInScreen react; the fragment calls this when the tab is
     * detached.
     */
    public final void relayoutIfCentered() {
        if (centerInScreen) {
            searchInput.clearFocus();
            requestLayout();
        }
    }

    public final void setActive(boolean active) {
    }

    public final CardView getCardView() {
        // The fragment uses this view to reset the side margins when the tab is detached.
        return speedDialCard;
    }
}
