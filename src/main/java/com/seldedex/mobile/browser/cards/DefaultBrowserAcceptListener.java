/*
 * Handles the accept button of the default-browser prompt. It enables a placeholder activity,
 * launches the intent built by DefaultBrowserHelper, and disables the placeholder again. It then
 * records usage value 1 in the fragment's stats tracker and hides the prompt inside the fragment's
 * container.
 */
package com.seldedex.mobile.browser.cards;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.seldedex.mobile.browser.defaultbrowser.DefaultBrowserHelper;
import com.seldedex.mobile.browser.defaultbrowser.FakeDefaultBrowserActivity;
import com.seldedex.mobile.browser.utl.R;

final class DefaultBrowserAcceptListener implements View.OnClickListener { final SpeedDialFragment
        fragment;
    final Context
            context;

    DefaultBrowserAcceptListener(SpeedDialFragment
                                         paramSpeedDialFragment, Context paramContext) {
        fragment =
                paramSpeedDialFragment;
        context =
                paramContext;
    }

    public final void onClick(View paramView) {
        PackageManager packageManager = context.getPackageManager();
        // The component is this app's FakeDefaultBrowserActivity; DONT_KILL_APP keeps the running
        // app alive while its enabled state changes.
        ComponentName fakeBrowser = new ComponentName(context, FakeDefaultBrowserActivity.class);
        // The placeholder browser activity is enabled only while the intent is being launched
        packageManager.setComponentEnabledSetting(fakeBrowser, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        // startActivity only dispatches the intent and returns, so the placeholder is disabled
        // right after the launch call, not after the user acts on it.
        context.startActivity(DefaultBrowserHelper.createBrowserIntent());
        packageManager.setComponentEnabledSetting(fakeBrowser, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        // Value 1 marks acceptance; the decline handler writes 2, and the fragment writes 0 when
        // it shows the prompt.
        fragment.analytics.putUsage("defBrUserAction", 1);
        fragment.componentsContainer.findViewById(R.id.speed_dial_def_browser_prompt).setVisibility(View.GONE);
    }
}
