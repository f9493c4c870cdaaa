/*
 * Only button of the install-ready dialog: writes code 4 into the manager's state, then dismisses
 * the dialog.
 */
package com.seldedex.mobile.browser.update;

import android.content.DialogInterface;

final class ContinueListener implements DialogInterface.OnClickListener
{
	final UpdateDialogManager manager;

	ContinueListener(UpdateDialogManager manager)
	{
		this.manager = manager;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		manager.state.set(4);
		dialog.dismiss();
	}
}
