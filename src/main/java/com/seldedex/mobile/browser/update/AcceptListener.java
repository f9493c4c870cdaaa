/*
 * Positive button of the update offer: writes code 1 into the manager's inherited state, then
 * dismisses the dialog.
 */
package com.seldedex.mobile.browser.update;

import android.content.DialogInterface;

final class AcceptListener implements DialogInterface.OnClickListener
{
	final UpdateDialogManager manager;

	AcceptListener(UpdateDialogManager manager)
	{
		this.manager = manager;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		manager.state.set(1);
		dialog.dismiss();
	}
}
