/*
 * Flips the incognito cookies check box of an AdvancedSettingsFragment on each click, so tapping
 * the view acts like tapping the box itself.
 */
package com.seldedex.mobile.browser.settings;

import android.view.View;

final class IncognitoCookiesClickListener implements View.OnClickListener
{

    final AdvancedSettingsFragment views;

    IncognitoCookiesClickListener(AdvancedSettingsFragment fragment)
    {
        super();
    	views = fragment;
    }

    @Override
    public final void onClick(View view)
    {
    	views.incognitoCookiesCheck.setChecked(!views.incognitoCookiesCheck.isChecked());
    }
}
