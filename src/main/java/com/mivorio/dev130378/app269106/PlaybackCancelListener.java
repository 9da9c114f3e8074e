/*
 * Cancel handler that sets showingTrackInfo on Radio32244 to false whenever its dialog is
 * cancelled, for example with the back key.
 */
package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

//Referenced classes of package com.mivorio.dev130378.app269106:
//			Radio32244

final class PlaybackCancelListener implements android.content.DialogInterface.OnCancelListener
{
	final Radio32244 radio;

	PlaybackCancelListener(final Radio32244 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialoginterface)
	{
		radio.showingTrackInfo = false;
	}
}
