package com.seldedex.mobile.browser.speech;

import android.view.View;

/**
 * Retry button on the speech error dialog: closes the error dialog and starts a new session.
 */
final class RetryClickListener implements View.OnClickListener
{
	final VoiceInputManager manager;

	/**
	 * Callback for retry button on speech error dialog.
	 * 
	 * @param manager  Voice input manager.
	 */
	RetryClickListener(VoiceInputManager manager)
	{
		this.manager = manager;
	}

	@Override
	public final void onClick(View v)
	{
		this.manager.errorDialog.dismiss();
		this.manager.startListening();
		// Also set here after startListening, so retry is enabled even when startListening skips a
		// null recognizer.
		this.manager.canRetry = true;
	}
}
