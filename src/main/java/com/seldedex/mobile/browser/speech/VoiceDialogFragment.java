package com.seldedex.mobile.browser.speech;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.seldedex.mobile.browser.utl.R;

/**
 * "Speak now" dialog that hosts the pulsing view and turns the back key into a cancellation of the
 * recognition session.
 */
public final class VoiceDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener
{
	/**
	 * Callback for a {@link android.app.DialogFragment }.
	 */
	public interface DialogCancelCallback
	{
		void onCancelListening();
	}

	/**
	 * This flag is static and shared across instances; VoiceInputManager.onError reads it and
	 * resets it, and VoiceInputManager.startListening resets it for each new session.
	 */
	public static boolean keyCancelled = false;

	private boolean dismissing = false;

	PulsingAnimatedView pulseView;

	DialogCancelCallback listener;

	/**
	 * @return  New instance of this fragment.
	 */
	public static VoiceDialogFragment newInstance()
	{
		VoiceDialogFragment fragment = new VoiceDialogFragment();
		// Not retained, and the empty onSaveInstanceState stores no state.
		fragment.setRetainInstance(false);
		return fragment;
	}

	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
	}

	/**
	 * Remembers that the dialog is being dismissed.
	 */
	@Override
	public final void dismiss()
	{
		// Marks the dialog as dismissing so that a back press afterwards does not dismiss it a
		// second time.
		this.dismissing = true;
		super.dismiss();
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Create the fragment and show it as a dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

		LayoutInflater inflater = this.getActivity().getLayoutInflater();

		View myView = inflater.inflate(R.layout.dialog_speaknow, null);

		// The pulse view is available only after the dialog has been created; callers reach it
		// through this field.
		this.pulseView = (PulsingAnimatedView) myView.findViewById(R.id.oscillator);

		// Set the custom dialog layout and key handling.
		builder.setView(myView);
		builder.setOnKeyListener(this);

		return builder.create();
	}

	/**
	 * Handles the back key: notifies {@link #listener} to cancel listening and dismisses the dialog.
	 *
	 * @see android.content.DialogInterface.OnKeyListener#onKey(android.content.DialogInterface, int, android.view.KeyEvent)
	 */
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Set before cancelling, because cancelling can trigger onError, which checks this
			// flag.
			keyCancelled = true;
			if (this.listener != null)
			{
				this.listener.onCancelListening();
			}
			if (!this.dismissing)
			{
				this.dismiss();
			}
			// The back key is consumed so that the default dialog cancel does not also run.
			return true;
		}
		return false;
	}
}
