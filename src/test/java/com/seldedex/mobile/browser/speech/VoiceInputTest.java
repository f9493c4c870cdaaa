/*
 * Tests voice search started from the mic at the right end of the browser's URL bar, with
 * Robolectric's recogniser standing for the device's. setUp registers a recogniser activity and
 * RecognitionService with the shadow package manager, grants RECORD_AUDIO, resets static state,
 * and starts MainActivity. listen taps the mic, keeps the VoiceInputManager found as the speak-now
 * dialog's listener in voice, and returns the shadow of the newest SpeechRecognizer. Tests then
 * trigger recogniser callbacks and check the speak-now fragment, the error dialog, the URL bar
 * text and the URL loaded into the first tab.
 */
package com.seldedex.mobile.browser.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.seldedex.mobile.browser.BrowserRule;
import com.seldedex.mobile.browser.MainActivity;
import com.seldedex.mobile.browser.tabs.TabManager;

import com.seldedex.mobile.browser.utl.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/**
 * Voice search from the URL bar's mic of the browser screen, with Robolectric's recogniser as
 * the device's.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {
    @Rule
    public final BrowserRule rule = new BrowserRule();

    private MainActivity host;
    private VoiceInputManager voice;

    @Before
    public void setUp() {
        // the device's recogniser: an activity for RECOGNIZE_SPEECH and a RecognitionService
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName activity = new ComponentName("com.example.voice", "com.example.voice.VoiceActivity");
        ComponentName service = new ComponentName("com.example.voice", "com.example.voice.VoiceService");
        pm.addActivityIfNotPresent(activity);
        // The activity answers ACTION_RECOGNIZE_SPEECH and the service answers
        // RecognitionService.SERVICE_INTERFACE, so both kinds of recogniser lookup find one.
        pm.addIntentFilterForActivity(activity, new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Both are static, so they are cleared here or an earlier test's recogniser or cancel flag
        // would carry over.
        ShadowSpeechRecognizer.reset();
        VoiceDialogFragment.keyCancelled = false;

        host = BrowserRule.start(BrowserRule.launchIntent()).get();
    }

    /** Taps the mic at the URL bar's right end. */
    private ShadowSpeechRecognizer listen() {
        View urlBar = host.findViewById(R.id.search);
        // One pixel left of the right padding edge: with a width of 500 and right padding of 40
        // the tap lands at x = 459, y = 1.
        float x = urlBar.getWidth() - urlBar.getPaddingRight() - 1;
        long time = SystemClock.uptimeMillis();
        // DOWN then UP at the same time and point form a tap; idling afterwards lets the speak-now
        // dialog be added.
        urlBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 1, 0));
        urlBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Reassigned on each call, so a second listen in the same test points voice at the new
        // session's manager.
        voice = (VoiceInputManager) ((VoiceDialogFragment) speakNow()).listener;
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    private Fragment speakNow() {
        // Looked up on the framework FragmentManager by the string resource used as tag; null once
        // the dialog is dismissed.
        return host.getFragmentManager().findFragmentByTag(host.getString(R.string.voice_dialog_speak_now));
    }

    private static String loaded() {
        return shadowOf(TabManager.getInstance().getTabList(false).getTab(0).webView).getLastLoadedUrl();
    }

    @Test
    public void recognisedSpeechBecomesTheQuery() {
        ShadowSpeechRecognizer recognizer = listen();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getLastRecognizerIntent().getAction());
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH,
                recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
        // One result at most, web-search language model, and the default locale as language are
        // requested.
        assertEquals(1, recognizer.getLastRecognizerIntent().getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
        assertEquals(Locale.getDefault().toString(),
                recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertNotNull(speakNow());

        recognizer.triggerOnReadyForSpeech(new Bundle());
        // Idling after each level lets the pulse update; the expected value pairs the eight levels
        // in order with scales from 0.5 to 1, averaging 5.7 / 8 = 0.7125.
        for (float level : new float[] {-1, 1, 3, 5, 6.5f, 7.5f, 8.5f, 10}) {
            recognizer.triggerOnRmsChanged(level);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the pulse follows the average of the last eight levels
        assertEquals((0.5f + 0.55f + 0.6f + 0.65f + 0.7f + 0.8f + 0.9f + 1f) / 8,
                ((VoiceDialogFragment) speakNow()).pulseView.scale, 0.001f);
        recognizer.triggerOnEndOfSpeech();

        Bundle results = new Bundle();
        // putStringArrayList needs an ArrayList, hence the copy of the fixed-size list.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("weather today")));
        recognizer.triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();

        // A result dismisses the speak-now dialog, fills the URL bar and loads a search with the
        // spoken words, space encoded as '+'.
        assertNull(speakNow());
        assertEquals("weather today", ((TextView) host.findViewById(R.id.search)).getText().toString());
        assertTrue(loaded(), loaded().startsWith("http://127.0.0.1:8080/search?o=") && loaded().endsWith("q=weather+today"));
    }

    @Test
    public void recogniserErrorOffersRetryAndCancel() {
        ShadowSpeechRecognizer recognizer = listen();
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(speakNow());
        // The first error replaces speak-now with the error dialog, which the next assertions
        // compare by identity.
        AlertDialog error = voice.errorDialog;
        assertTrue(error.isShowing());
        // a second error of the same session is ignored
        recognizer.triggerOnError(SpeechRecognizer.ERROR_CLIENT);
        assertSame(error, voice.errorDialog);

        // Retry hides the error dialog and reopens speak-now; results from the same recogniser
        // shadow are then searched.
        error.findViewById(R.id.retry_speech_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(error.isShowing());
        assertNotNull(speakNow());

        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("second try")));
        recognizer.triggerOnResults(results);
        assertTrue(loaded(), loaded().endsWith("q=second+try"));

        // A fresh session from the mic; cancel hides its error dialog and leaves canRetry true.
        listen().triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        shadowOf(Looper.getMainLooper()).idle();
        voice.errorDialog.findViewById(R.id.cancel_speech_button).performClick();
        assertFalse(voice.errorDialog.isShowing());
        assertTrue(voice.canRetry);
    }

    @Test
    public void backKeyCancelsWithoutErrorDialog() {
        ShadowSpeechRecognizer recognizer = listen();
        ((VoiceDialogFragment) speakNow()).getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // a recogniser reports the cancelled session as a client error
        recognizer.triggerOnError(SpeechRecognizer.ERROR_CLIENT);
        shadowOf(Looper.getMainLooper()).idle();
        // The cancelled session closes speak-now without an error dialog, and the static flag is
        // false again afterwards.
        assertNull(speakNow());
        assertNull(voice.errorDialog);
        assertFalse(VoiceDialogFragment.keyCancelled);
    }
}
