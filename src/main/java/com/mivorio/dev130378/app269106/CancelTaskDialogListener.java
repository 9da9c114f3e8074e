/*
 * Cancel handler: when Radio32244 has a pending lookup task, it cancels it with interruption
 * allowed, clears the pending task and item, and removes GETTING_TRACK_INFO_DIALOG; with no
 * pending task it does nothing.
 */
package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

//Referenced classes of package com.mivorio.dev130378.app269106:
//			Radio32244

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener
{
	final Radio32244 radio;

	CancelTaskDialogListener(final Radio32244 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialoginterface)
	{
		if(radio.pendingTask != null)
		{
			radio.pendingTask.cancel(true);
			Radio32244.clearPendingTask(radio);
			Radio32244.clearPendingItem(radio);
			radio.removeDialog(Radio32244.GETTING_TRACK_INFO_DIALOG);
		}
	}
}
