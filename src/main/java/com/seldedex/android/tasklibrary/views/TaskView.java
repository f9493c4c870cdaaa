package com.seldedex.android.tasklibrary.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One card of a TaskStackView: a header bar with favicon and title above the thumbnail, and a
 * tint over both that shows while the card is swiped.
 */
public class TaskView<T> extends FrameLayout {
    final LinearLayout header;
    final ImageView favicon;
    final TextView title;
    final ImageView thumbnail;
    final View dismissHint;
    /**
     * Set by TaskStackView when it places the card, and again by onDataLoaded.
     */
    T key;

    public TaskView(Context context) {
        super(context);
        // 40 dp, used for the header height and for the square favicon.
        int headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        setBackgroundColor(Color.WHITE);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        favicon = new ImageView(context);
        header.addView(favicon, new LinearLayout.LayoutParams(headerHeight, headerHeight));
        title = new TextView(context);
        title.setSingleLine();
        // The title takes the width the favicon leaves and stays on one line.
        header.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        content.addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        thumbnail = new ImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The thumbnail fills the height below the header and is cropped to fit.
        content.addView(thumbnail, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        dismissHint = new View(context);
        dismissHint.setAlpha(0);
        // Added last, so it is drawn over the header and the thumbnail.
        addView(dismissHint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public T getKey() {
        return key;
    }

    /**
     * Shows the data of the item with the given key; a null thumbnail or favicon leaves the space
     * empty.
     */
    public void onDataLoaded(T key, Bitmap thumbnail, Drawable favicon, String title,
                             int headerColor, int textColor, int dismissHintColor) {
        // Replaces the card's key with the one given.
        this.key = key;
        this.thumbnail.setImageBitmap(thumbnail);
        this.favicon.setImageDrawable(favicon);
        this.title.setText(title);
        this.title.setTextColor(textColor);
        header.setBackgroundColor(headerColor);
        dismissHint.setBackgroundColor(dismissHintColor);
    }

    /**
     * Swipe progress from 0 (resting) to 1 (at the dismiss threshold).
     */
    void setSwipeProgress(float progress) {
        // Left and right swipes tint the same; past the threshold the alpha stays at 1.
        dismissHint.setAlpha(Math.min(1, Math.abs(progress)));
    }
}
