/*
 * Shows the advanced browser settings. It reads the current values from BrowserSettings into five
 * checkboxes and a rendering-mode label, then gives each row and each checkbox its own listener
 * object that receives this fragment. The fields are package-visible, so listener classes in this
 * package can reach the same views and settings instance.
 */
package com.seldedex.mobile.browser.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldedex.mobile.browser.settings2.BrowserSettings;
import com.seldedex.mobile.browser.utl.R;

/**
 * The settings fragment that allows the user to change the advanced
 * browser settings.
 */
public final class AdvancedSettingsFragment extends Fragment {

    // Settings
    CheckBox restoreTabsCheck, imagesCheck, cookiesCheck, incognitoCookiesCheck, popupsCheck;
    TextView renderText;
    BrowserSettings browserSettings;
    private View rootView;

    // gives the listeners of this fragment access to the rendering names
    static String getRenderingLabel(AdvancedSettingsFragment fragment, int renderingMode) {
        return fragment.getRenderingName(renderingMode);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Settings are read again each time the view is created, so the boxes show the stored
        // values whenever the page is rebuilt.
        browserSettings = BrowserSettings.getInstance(getActivity());

        rootView = inflater.inflate(R.layout.advanced_settings, container, false);

        RelativeLayout layoutImages = (RelativeLayout) rootView.findViewById(R.id.layoutImages);
        RelativeLayout rAllowPopups = (RelativeLayout) rootView.findViewById(R.id.rAllowPopups);
        RelativeLayout rAllowCookies = (RelativeLayout) rootView.findViewById(R.id.rAllowCookies);
        RelativeLayout rAllowIncognitoCookies = (RelativeLayout) rootView.findViewById(R.id.rAllowIncognitoCookies);
        RelativeLayout rRestoreTabs = (RelativeLayout) rootView.findViewById(R.id.rRestoreTabs);

        popupsCheck = (CheckBox) rootView.findViewById(R.id.cbAllowPopups);
        cookiesCheck = (CheckBox) rootView.findViewById(R.id.cbAllowCookies);
        incognitoCookiesCheck = (CheckBox) rootView.findViewById(R.id.cbAllowIncognitoCookies);
        imagesCheck = (CheckBox) rootView.findViewById(R.id.cbBlockImages);
        restoreTabsCheck = (CheckBox) rootView.findViewById(R.id.cbRestoreTabs);

        // The stored values are set before the change listeners are attached below, so filling in
        // the boxes does not fire any listener.
        popupsCheck.setChecked(browserSettings.isNewWindowsAllowed());
        cookiesCheck.setChecked(browserSettings.isCookiesEnabled());
        incognitoCookiesCheck.setChecked(browserSettings.isIncognitoCookiesEnabled());
        imagesCheck.setChecked(browserSettings.isBlockImages());
        restoreTabsCheck.setChecked(browserSettings.isRestoreClosed());
        renderText = (TextView) rootView.findViewById(R.id.renderText);
        renderText.setText(getRenderingName(browserSettings.getRenderMode()));

        // Each setting can be changed in two ways: a click on the whole row or a change of the
        // checkbox itself.
        rAllowPopups.setOnClickListener(new PopupsClickListener(this));
        rAllowCookies.setOnClickListener(new CookiesClickListener(this));
        rAllowIncognitoCookies.setOnClickListener(new IncognitoCookiesClickListener(this));
        layoutImages.setOnClickListener(new ImagesClickListener(this));
        rRestoreTabs.setOnClickListener(new RestoreTabsClickListener(this));

        popupsCheck.setOnCheckedChangeListener(new PopupsCheckListener(this));
        cookiesCheck.setOnCheckedChangeListener(new CookiesCheckListener(this));
        incognitoCookiesCheck.setOnCheckedChangeListener(new IncognitoCookiesCheckListener(this));
        imagesCheck.setOnCheckedChangeListener(new ImagesCheckListener(this));
        restoreTabsCheck.setOnCheckedChangeListener(new RestoreTabsCheckListener(this));


        // The rendering row has only a click listener, because there is no checkbox for it.
        LinearLayout layoutRendering = (LinearLayout) rootView.findViewById(R.id.layoutRendering);
        layoutRendering.setOnClickListener(new RenderingClickListener(this));
        return rootView;
    }


    /**
     * Maps the stored render mode to its display name: 0 normal, 1 inverted, 2 grayscale, 3
     * inverted grayscale. Any other value falls through the empty default and returns null, which
     * setText shows as an empty label.
     */
    private String getRenderingName(int renderingMode) {

        String currentRendering = null;

        switch (renderingMode) {
            case 0:
                currentRendering = getString(R.string.name_normal);
                break;
            case 1:
                currentRendering = getString(R.string.name_inverted);
                break;
            case 2:
                currentRendering = getString(R.string.name_grayscale);
                break;
            case 3:
                currentRendering = getString(R.string.name_inverted_grayscale);
                break;
            default:
        }

        return currentRendering;
    }

}
