package com.seldedex.mobile.browser.speech;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.seldedex.android.support.logging.LocaleInfo;
import com.seldedex.mobile.browser.utl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives speech recognition, shows the "speak now" dialog with a pulsing view, and offers a single
 * retry after an error.
 */
public class VoiceInputManager implements RecognitionListener, VoiceDialogFragment.DialogCancelCallback
{
	private static final String TAG = VoiceInputManager.class.getSimpleName();

	/**
	 * Callback for receiving voice results.
	 */
	public interface VoiceResultCallback
	{
		void onVoiceMatches(ArrayList<String> matches);
	}

	/**
	 * Receives the recognized matches.
	 */
	private final VoiceResultCallback resultListener;

	private final Context hostContext;

	boolean canRetry = true;

	public SpeechRecognizer recognizer;

	public DialogFragment dialogFragment;

	public AlertDialog errorDialog;

	public VoiceInputManager(Context context)
	{
		this.hostContext = context;
		// The context must be an Activity that implements VoiceResultCallback; otherwise this cast
		// throws.
		this.resultListener = (VoiceResultCallback) this.hostContext;

		if (SpeechRecognizer.isRecognitionAvailable(this.hostContext))
		{
			this.recognizer = SpeechRecognizer.createSpeechRecognizer(this.hostContext.getApplicationContext());
		}
		else if (VoiceInputManager.hasGoogleRecognitionService(this.hostContext))
		{
			// Falls back to naming the recognition service component explicitly when no default
			// recognizer is available.
			this.recognizer = SpeechRecognizer.createSpeechRecognizer(this.hostContext.getApplicationContext(), ComponentName.unflattenFromString("com.google.android.googlequicksearchbox/com.google.android.voicesearch.serviceapi.GoogleRecognitionService"));
		}

		// The recognizer stays null when neither source exists, and every later use checks for
		// that.
		if (this.recognizer != null)
		{
			this.recognizer.setRecognitionListener(this);
		}
	}

	private static boolean hasGoogleRecognitionService(Context context)
	{
		Intent speechIntent = new Intent();
		speechIntent.setClassName("com.google.android.googlequicksearchbox", "com.google.android.voicesearch.serviceapi.GoogleRecognitionService");
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> listInfo = packageManager.queryIntentServices(speechIntent, 0);
		// A non-empty match list means the named service is installed.
		return listInfo != null && listInfo.size() > 0;
	}

	/**
	 * Not used.
	 * 
	 * @see android.speech.RecognitionListener#onReadyForSpeech(android.os.Bundle)
	 */
	@Override
	public void onReadyForSpeech(Bundle args)
	{
	}

	/**
	 * Not used.
	 * 
	 * @see android.speech.RecognitionListener#onBeginningOfSpeech()
	 */
	@Override
	public void onBeginningOfSpeech()
	{
	}

	/**
	 * Pulses the dialog's view with a scale chosen from the RMS level.
	 * 
	 * @see android.speech.RecognitionListener#onRmsChanged(float)
	 */
	@Override
	public void onRmsChanged(float rmsdB)
	{
		// The dialog is looked up by the same tag used when it was shown in startListening.
		VoiceDialogFragment dialog = (VoiceDialogFragment) ((Activity) this.hostContext).getFragmentManager().findFragmentByTag(this.hostContext.getResources().getString(R.string.voice_dialog_speak_now));
		// Dialog is null if it is not shown.
		if (dialog != null)
		{
			// Maps the RMS level onto discrete scales from 0.5 to 1.0. The ranges do not overlap,
			// so exactly one pulse call runs per event.
			if (rmsdB <= 0)
			{
				dialog.pulseView.pulse(0.5f);
			}
			if (rmsdB > 0 && rmsdB <= 2)
			{
				dialog.pulseView.pulse(0.55f);
			}
			if (rmsdB > 2 && rmsdB <= 4)
			{
				dialog.pulseView.pulse(0.6f);
			}
			if (rmsdB > 4 && rmsdB <= 6)
			{
				dialog.pulseView.pulse(0.65f);
			}
			if (rmsdB > 6 && rmsdB <= 7)
			{
				dialog.pulseView.pulse(0.7f);
			}
			if (rmsdB > 7 && rmsdB <= 8)
			{
				dialog.pulseView.pulse(0.8f);
			}
			if (rmsdB > 8 && rmsdB <= 9)
			{
				dialog.pulseView.pulse(0.9f);
			}
			if (rmsdB > 9)
			{
				dialog.pulseView.pulse(1f);
			}

			// Starting the animation is posted to the handler rather than run inline, so it
			// happens after the animator set has been built.
			new Handler().post(new AnimationStarter(dialog));

		}
	}

	/**
	 * Not used.
	 *
	 * @see android.speech.RecognitionListener#onBufferReceived(byte[])
	 */
	@Override
	public void onBufferReceived(byte[] buffer)
	{
	}

	/**
	 * Not used.
	 *
	 * @see android.speech.RecognitionListener#onEndOfSpeech()
	 */
	@Override
	public void onEndOfSpeech()
	{

	}

	/**
	 * Callback for an error during voice recognition. Sets whether our voice recognition service can retry and shows an error message.
	 *
	 * @see android.speech.RecognitionListener#onError(int)
	 */
	@Override
	public void onError(int errorCode)
	{
		// canRetry makes sure only one error per session is handled, because the recognizer can
		// report errors again after cancel.
		if (this.canRetry && this.dialogFragment != null && this.recognizer != null)
		{
			this.canRetry = false;

			// Close dialog first.
			this.dialogFragment.dismiss();
			// Cancelling the recognizer after dismissing the dialog stops any further callbacks
			// from this session.
			this.recognizer.cancel();

			// If user cancelled the dialog.
			if (VoiceDialogFragment.keyCancelled)
			{
				VoiceDialogFragment.keyCancelled = false;
				this.canRetry = true;
			}
			else
			{
				// Show an error dialog offering a retry.
				AlertDialog.Builder builder = new AlertDialog.Builder(this.hostContext);

				LayoutInflater inflater = LayoutInflater.from(this.hostContext);

				View myView = inflater.inflate(R.layout.dialog_speecherror, null);

				builder.setView(myView);
				this.errorDialog = builder.create();

				myView.findViewById(R.id.cancel_speech_button).setOnClickListener(new CancelClickListener(this));
				myView.findViewById(R.id.retry_speech_button).setOnClickListener(new RetryClickListener(this));
				this.errorDialog.show();
			}
		}
	}

	/**
	 * Not used.
	 *
	 * @see android.speech.RecognitionListener#onEvent(int, android.os.Bundle)
	 */
	@Override
	public void onEvent(int eventType, Bundle params)
	{

	}

	/**
	 * Not used.
	 *
	 * @see android.speech.RecognitionListener#onPartialResults(android.os.Bundle)
	 */
	@Override
	public void onPartialResults(Bundle partialResults)
	{

	}

	/**
	 * Callback that is called when voice recognition is complete. Passes the recognized matches on.
	 *
	 * @see android.speech.RecognitionListener#onResults(android.os.Bundle)
	 */
	@Override
	public void onResults(Bundle results)
	{
		// Close dialog.
		this.dialogFragment.dismiss();

		// Send recognized text to dispatcher.
		ArrayList<String> recognizedTextList = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

		if (recognizedTextList != null && !recognizedTextList.isEmpty())
		{
			new StringBuilder("=> Voice Recognition Match: ").append(recognizedTextList.get(0));
			this.resultListener.onVoiceMatches(recognizedTextList);
		}
	}

	/**
	 * Starts the speech recognizer and shows dialog for user feedback.
	 */
	public final void startListening()
	{
		if (this.recognizer != null)
		{
			// Each new session gets a fresh error-handling allowance, and an earlier session's
			// back-key cancel no longer applies.
			this.canRetry = true;
			VoiceDialogFragment.keyCancelled = false;
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
			// Only the single best match is requested.
			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, LocaleInfo.getInputMethodLocale(this.hostContext));
			intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.hostContext.getPackageName());

			this.dialogFragment = VoiceDialogFragment.newInstance();
			VoiceDialogFragment fragment = (VoiceDialogFragment) this.dialogFragment;
			try
			{
				fragment.listener = this;
			}
			catch (ClassCastException e)
			{
				throw new ClassCastException(this.toString() + " must implement Callback.");
			}

			// Show a dialog to indicate vocal recognition in progress.
			this.dialogFragment.show(((Activity) this.hostContext).getFragmentManager(), this.hostContext.getResources().getString(R.string.voice_dialog_speak_now));
			this.recognizer.startListening(intent);
		}
	}

	/**
	 * Stops listening and cancels the current listening session.
	 */
	@Override
	public final void onCancelListening()
	{
		if (this.recognizer != null)
		{
			// Stops the capture and then discards the session, so no results are delivered.
			this.recognizer.stopListening();
			this.recognizer.cancel();
		}
	}

	/**
	 * @param context  The context of the calling class.
	 *
	 * @return  Returns whether the voice input service is available for use.
	 */
	public static boolean isVoiceInputAvailable(Context context)
	{
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		// Requires both an activity that handles the recognize intent and a recognizer service
		// usable by SpeechRecognizer.
		return list.size() > 0 && (SpeechRecognizer.isRecognitionAvailable(context) || VoiceInputManager.hasGoogleRecognitionService(context));
	}
}
