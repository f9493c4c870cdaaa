package com.seldedex.mobile.browser.settings;

import android.view.View;

/**
 * Click handler that toggles the imagesCheck box on the given AdvancedSettingsFragment on every
 * click.
 */
final class OverViewToggle implements View.OnClickListener
{

    final AdvancedSettingsFragment views;

    OverViewToggle(AdvancedSettingsFragment fragment)
    {
        super();
    	views = fragment;
    }

    @Override
    public final void onClick(View view)
    {
    	views.imagesCheck.setChecked(!views.imagesCheck.isChecked());
    }
}
