package com.seldedex.mobile.browser.speech;

import android.view.View;

/**
 * Cancel button on the speech error dialog: closes it and allows a later session to handle errors
 * again.
 */
final class CancelClickListener implements View.OnClickListener
{
	final VoiceInputManager manager;

	/**
	 * Callback for cancel button on speech error dialog.
	 *
	 * @param manager  Voice input manager.
	 */
	CancelClickListener(VoiceInputManager manager)
	{
		super();
		this.manager = manager;
	}

	/**
	 * Cancels the error dialog.
	 *
	 * @param v  Click target view.
	 */
	@Override
	public final void onClick(View v)
	{
		this.manager.errorDialog.dismiss();
		this.manager.canRetry = true;
	}
}
