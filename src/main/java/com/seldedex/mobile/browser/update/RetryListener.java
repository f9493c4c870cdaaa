/*
 * Positive button of the download-failure dialog: writes code 5 into the manager's state, then
 * dismisses the dialog.
 */
package com.seldedex.mobile.browser.update;

import android.content.DialogInterface;

final class RetryListener implements DialogInterface.OnClickListener
{
	final UpdateDialogManager manager;

	RetryListener(UpdateDialogManager manager)
	{
		this.manager = manager;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		manager.state.set(5);
		dialog.dismiss();
	}
}
