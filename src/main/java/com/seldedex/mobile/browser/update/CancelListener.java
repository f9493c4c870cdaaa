/*
 * Negative button of the download-failure dialog: writes code 6 into the manager's state, then
 * dismisses the dialog.
 */
package com.seldedex.mobile.browser.update;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener
{
	final UpdateDialogManager manager;

	CancelListener(UpdateDialogManager manager)
	{
		this.manager = manager;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		manager.state.set(6);
		dialog.dismiss();
	}
}
