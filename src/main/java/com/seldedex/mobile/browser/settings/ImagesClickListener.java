/*
 * Flips the images check box of an AdvancedSettingsFragment each time the view it is attached to
 * is clicked.
 */
package com.seldedex.mobile.browser.settings;

import android.view.View;

final class ImagesClickListener implements View.OnClickListener
{

    final AdvancedSettingsFragment views;

    ImagesClickListener(AdvancedSettingsFragment fragment)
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
