/*
 * Button handler that sets showingTrackInfo on Radio32244 to false; the button index is ignored,
 * so every button it is attached to has that one effect.
 */
package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

//Referenced classes of package com.mivorio.dev130378.app269106:
//			Radio32244

final class PlaybackClickListener implements android.content.DialogInterface.OnClickListener
{
	final Radio32244 radio;

	PlaybackClickListener(final Radio32244 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onClick(final DialogInterface dialoginterface, final int i)
	{
		radio.showingTrackInfo = false;
	}
}
