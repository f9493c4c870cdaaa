/*
 * Resume, pause and destroy callbacks a card can implement.
 */
package com.seldedex.mobile.browser.cards;

interface CardLifecycle {
  void onResume();
  void onPause();
  void onDestroy();
}
