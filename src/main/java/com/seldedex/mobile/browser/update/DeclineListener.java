/*
 * Negative button of the update offer: writes code 2 into the manager's state, then dismisses the
 * dialog.
 */
package com.seldedex.mobile.browser.update;

import android.content.DialogInterface;

final class DeclineListener implements DialogInterface.OnClickListener
{
	final UpdateDialogManager manager;

	DeclineListener(UpdateDialogManager manager)
	{
		this.manager = manager;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		manager.state.set(2);
		dialog.dismiss();
	}
}
