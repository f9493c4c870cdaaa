/*
 * Opens a tapped comic full screen. The url comes from the image view's tag, set when the pager
 * page was built. Picasso loads it into a zoomable view inside a themed dialog. A long snackbar
 * hints at pinch-to-zoom, and its action dismisses it; the close icon dismisses the dialog through
 * PopupCloseListener.
 */
package com.seldedex.mobile.browser.cards;

import android.app.Dialog;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldedex.mobile.browser.utl.R;
import com.seldedex.mobile.browser.views.TouchImageView;
import com.squareup.picasso.Picasso;

final class ImageClickListener implements View.OnClickListener {
    final HumorCard humorCard;

    ImageClickListener(HumorCard feedCard) {
        humorCard = feedCard;
    }

    @Override
    public final void onClick(View view) {
        // The tag may be null when the item's description had no image url.
        String imageUrl = (String) view.getTag();

        final Dialog popup = new Dialog(humorCard.context, R.style.AppTheme);
        View touchImageLayout = LayoutInflater.from(humorCard.context).inflate(R.layout.humor_scrollable_image,
                (ViewGroup) humorCard.findViewById(R.id.layout_root));
        TouchImageView image = (TouchImageView) touchImageLayout.findViewById(R.id.image_view);

        Picasso.with(humorCard.context)
                .load(imageUrl)
                .into(image, null);

        ((ImageView) touchImageLayout.findViewById(R.id.close_image_popup)).setOnClickListener(new PopupCloseListener(humorCard, popup));
        popup.setContentView(touchImageLayout);

        // Gives the full-screen dialog window the shadow colour as its backdrop behind the image.
        popup.getWindow().setBackgroundDrawableResource(R.color.shadow_color);
        popup.show();

        // Anchored to the popup's layout, so the hint appears inside the dialog rather than on the
        // page beneath.
        Snackbar message = Snackbar.make(touchImageLayout, R.string.pinch_to_zoom, Snackbar.LENGTH_LONG);
        message.setAction(R.string.dismiss, new SnackbarDismissListener(humorCard, message)).show();

        // Clears the action button's background so only its text shows.
        TextView messageView = (TextView) message.getView().findViewById(R.id.snackbar_action);
        messageView.setBackgroundColor(Color.TRANSPARENT);
    }
}
