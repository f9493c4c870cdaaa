/*
 * Toggles the cookies check box of an AdvancedSettingsFragment on each click of the view it is
 * attached to.
 */
package com.seldedex.mobile.browser.settings;

import android.view.View;

final class CookiesClickListener implements View.OnClickListener
{
    final AdvancedSettingsFragment views;
    
    CookiesClickListener(AdvancedSettingsFragment fragment)
    {
        super();
        views = fragment;
    }

    @Override
    public final void onClick(View view)
    {
    	views.cookiesCheck.setChecked(!views.cookiesCheck.isChecked());
    }
}
