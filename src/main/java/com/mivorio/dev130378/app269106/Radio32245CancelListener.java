/*
 * Cancel handler that sets showingTrackInfo on Radio32245 to false whenever its dialog is
 * cancelled, for example by the back key.
 */
package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

//Referenced classes of package com.mivorio.dev130378.app269106:
//			Radio32245

final class Radio32245CancelListener implements android.content.DialogInterface.OnCancelListener
{
	final Radio32245 radio;

	Radio32245CancelListener(final Radio32245 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialoginterface)
	{
		radio.showingTrackInfo = false;
	}
}
