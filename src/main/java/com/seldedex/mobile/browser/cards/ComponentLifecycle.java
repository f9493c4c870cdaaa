/*
 * Lets a holder pause and resume all of its cards with one call each.
 */
package com.seldedex.mobile.browser.cards;

public interface ComponentLifecycle {
    void pauseComponents();

    void resumeComponents();
}
