package com.seldedex.android.tasklibrary.helpers;

/**
 * The direction in which a card of a TaskStackView is swiped to close it; a swipe the other way
 * is reported as a cancelled dismiss.
 */
public enum SwipeToCloseDirection {
    /**
     * A swipe toward the left closes the card.
     */
    LEFT,
    /**
     * The default in TaskStackView.
     */
    RIGHT
}
