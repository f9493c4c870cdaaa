package com.seldedex.mobile.browser.cards;

/**
 * Lets a host pause or resume all of its child components together.
 */
public abstract interface ComponentLifecycle {
    public abstract void pauseComponents();

    public abstract void resumeComponents();
}
