package com.seldedex.mobile.browser.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.seldedex.mobile.browser.utl.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {

    /** Stands where BrowserActivity takes the matches (BrowserActivity joins the build with the main screen). */
    public static class VoiceHost extends Activity implements VoiceInputManager.VoiceResultCallback {
        ArrayList<String> matches;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onVoiceMatches(ArrayList<String> matches) {
            this.matches = matches;
        }
    }

    private VoiceHost host;
    private VoiceInputManager voice;

    @Before
    public void setUp() {
        // the device's recogniser: an activity for RECOGNIZE_SPEECH and a RecognitionService
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName activity = new ComponentName("com.example.voice", "com.example.voice.VoiceActivity");
        ComponentName service = new ComponentName("com.example.voice", "com.example.voice.VoiceService");
        pm.addActivityIfNotPresent(activity);
        pm.addIntentFilterForActivity(activity, new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        ShadowSpeechRecognizer.reset();
        VoiceDialogFragment.keyCancelled = false;

        host = Robolectric.buildActivity(VoiceHost.class).setup().get();
        assertTrue(VoiceInputManager.isVoiceInputAvailable(host));
        voice = new VoiceInputManager(host);
    }

    private ShadowSpeechRecognizer listen() {
        voice.startListening();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    private Fragment speakNow() {
        return host.getFragmentManager().findFragmentByTag(host.getString(R.string.voice_dialog_speak_now));
    }

    @Test
    public void recognisedSpeechBecomesTheQuery() {
        ShadowSpeechRecognizer recognizer = listen();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getLastRecognizerIntent().getAction());
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH,
                recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
        assertEquals(1, recognizer.getLastRecognizerIntent().getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
        assertEquals(Locale.getDefault().toString(),
                recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertNotNull(speakNow());

        recognizer.triggerOnReadyForSpeech(new Bundle());
        for (float level : new float[] {-1, 1, 3, 5, 6.5f, 7.5f, 8.5f, 10}) {
            recognizer.triggerOnRmsChanged(level);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the pulse follows the average of the last eight levels
        assertEquals((0.5f + 0.55f + 0.6f + 0.65f + 0.7f + 0.8f + 0.9f + 1f) / 8,
                ((VoiceDialogFragment) speakNow()).pulseView.scale, 0.001f);
        recognizer.triggerOnEndOfSpeech();

        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("weather today")));
        recognizer.triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("weather today"), host.matches);
        assertNull(speakNow());
    }

    @Test
    public void recogniserErrorOffersRetryAndCancel() {
        ShadowSpeechRecognizer recognizer = listen();
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(speakNow());
        AlertDialog error = voice.errorDialog;
        assertTrue(error.isShowing());
        // a second error of the same session is ignored
        recognizer.triggerOnError(SpeechRecognizer.ERROR_CLIENT);
        assertSame(error, voice.errorDialog);

        error.findViewById(R.id.retry_speech_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(error.isShowing());
        assertNotNull(speakNow());

        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("second try")));
        recognizer.triggerOnResults(results);
        assertEquals(Arrays.asList("second try"), host.matches);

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
        assertNull(speakNow());
        assertNull(voice.errorDialog);
        assertFalse(VoiceDialogFragment.keyCancelled);
    }
}
