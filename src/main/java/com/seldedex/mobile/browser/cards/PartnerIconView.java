package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldedex.mobile.browser.util.BrowserUtils;
import com.seldedex.mobile.browser.utl.R;

import java.io.File;

/**
 * Dynamic Speeddial Card - To show Partner Logo on the Speeddial
 */
public final class PartnerIconView extends ImageView implements SpeedDialComponent{
    private boolean centerInScreen;
    // Icon , size is controlled by the given dimensions in DP
    private int widthDp;
    private int heightDp;
    private String partnerIconPath;

    /**
     * Create the logo view.
     *
     * @param context
     * @param cardProperties
     */
    public PartnerIconView(Context context, Bundle cardProperties) {
        super(context);

        //Parse the properties.
        if (cardProperties != null) {
            centerInScreen = cardProperties.getBoolean("centerInScreen", false);
            partnerIconPath = cardProperties.getString("partnerIconPath");
            widthDp = cardProperties.getInt("widthInDP");
            heightDp = cardProperties.getInt("heightInDP");
        }

        // Without a "partnerIconPath" (or without a bundle) there is no file and the logo is hidden.
        File file = partnerIconPath != null ? new File(partnerIconPath) : null;
        if (file == null || !file.exists()) {
            setVisibility(GONE);
        } else {
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (widthDp > 0) {
                width = BrowserUtils.dpToPx(widthDp);
            }

            // Height falls back to the partner_logo_size dimension when heightInDP is absent or
            // not positive; width instead falls back to wrap_content.
            int defaultHeightPx = getResources().getDimensionPixelSize(R.dimen.partner_logo_size);

            int height = defaultHeightPx;
            if (heightDp > 0) {
                height = BrowserUtils.dpToPx(heightDp);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            layoutParams.gravity = Gravity.CENTER;

            setLayoutParams(layoutParams);
            setContentDescription(getResources().getString(R.string.partner_icon_content_desc));

            //Set padding
            int padding = BrowserUtils.dpToPx(40);
            // Only horizontal padding of 40dp each side, so the drawable area is the width minus
            // 80dp.
            setPadding(padding, 0, padding, 0);

            // decodeFile runs on the calling thread, so the whole file is decoded while the view
            // is being built.
            setImageBitmap(BitmapFactory.decodeFile(file.getPath()));

            // Order matters: the centered height overrides the height set above, and applyMargins
            // needs layout params already set.
            applyCenteredHeight();
            applyMargins();
        }
    }

    @Override
    public void setActive(boolean active) {

    }

    @Override
    public void relayoutIfCentered() {
        applyCenteredHeight();
        applyMargins();
    }

    @Override
    public void onScroll(int offset) {

    }

    @Override
    public CardView getCardView() {
        // This card has no CardView
        return null;
    }

    @Override
    public void pauseComponent() {
        BrowserUtils.applyPauseState(this, BrowserUtils.getVisibilityState(this));
    }

    @Override
    public void resumeComponent() {
        BrowserUtils.applyResumeState(this, BrowserUtils.getVisibilityState(this));
    }

    /**
     * Apply margins for the view
     */
    private void applyMargins() {
        int horizontalMargins = (int) getResources().getDimension(R.dimen.speeddial_card_margin_horizontal);
        // The cast holds because the constructor installs LinearLayout.LayoutParams; callers that
        // replace the params must keep a MarginLayoutParams subtype.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.leftMargin = horizontalMargins;
        params.rightMargin = horizontalMargins;
        requestLayout();
    }

    /**
     * Creates a height that would center the logo vertically between the top
     * address bar and top of the cards.
     */
    private void applyCenteredHeight() {
        if (centerInScreen) {
            ViewGroup.LayoutParams params = getLayoutParams();
            int screenHeight = getContext().getApplicationContext().getResources()
                .getDisplayMetrics().heightPixels;
            int addressBar = BrowserUtils.dpToPx(258);
            // Worked numbers: a 1920px screen at density 3 gives 258dp = 774px, so the height is
            // (1920 - 774) / 2 = 573px.
            params.height = (screenHeight - addressBar) / 2;
            setLayoutParams(params);
        }
    }
}
