package com.seldedex.mobile.browser;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import com.seldedex.mobile.browser.speech.VoiceInputManager;

/**
 * A tap on the URL bar's right icon: the mic starts voice input (asking for the microphone
 * first), the clear icon stops the page or clears the text, and the search icon loads the text.
 */
final class UrlTouchListener implements View.OnTouchListener {
    final BrowserActivity activity;
    final boolean voice;

    UrlTouchListener(BrowserActivity activity, boolean voice) {
        this.activity = activity;
        this.voice = voice;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // No icon, or any event but the finger lifting, is left to the EditText.
        if (activity.rightIcon == null || event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        // Taps count only from the icon's left edge onward, e.g. width 600, padding 16, icon 48: x
        // of 536 or more.
        int iconStart = v.getWidth() - v.getPaddingRight() - activity.rightIcon.getBounds().width();
        if (event.getX() < iconStart) {
            return false;
        }
        if (activity.rightIcon == activity.clearIcon) {
            activity.stopLoadingOrClearUrl();
        } else if (voice) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                // Only asks for the microphone; listening waits for a later tap after the grant.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            } else {
                // The voice helper is made on first use and kept for later taps.
                if (activity.speechHelper == null) {
                    activity.speechHelper = new VoiceInputManager(activity);
                }
                activity.speechHelper.startListening();
            }
        } else {
            // Neither clear nor voice: the text is loaded, even when it is empty.
            activity.loadInput(activity.urlBar.getText().toString(), 0);
        }
        return true;
    }
}
