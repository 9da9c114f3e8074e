/*
 * Cancel handler: if Radio32245 has a pending lookup task, it cancels it allowing interruption,
 * nulls the pending task and item, and removes dialog 3; with nothing pending it does nothing.
 */
package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

//Referenced classes of package com.mivorio.dev130378.app269106:
//			Radio32245

final class Radio32245CancelTaskDialogListener implements android.content.DialogInterface.OnCancelListener
{
	final Radio32245 radio;

	Radio32245CancelTaskDialogListener(final Radio32245 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialoginterface)
	{
		if(radio.pendingTask != null)
		{
			radio.pendingTask.cancel(true);
			radio.pendingTask = null;
			radio.pendingItem = null;
			radio.removeDialog(3);
		}
	}
}
