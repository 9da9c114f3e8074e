/*
 * Button handler that sets showingTrackInfo on Radio32245 to false for any button, since the
 * button index is never read.
 */
package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

//Referenced classes of package com.mivorio.dev130378.app269106:
//			Radio32245

final class Radio32245ClickListener implements android.content.DialogInterface.OnClickListener
{
	final Radio32245 radio;

	Radio32245ClickListener(final Radio32245 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onClick(final DialogInterface dialoginterface, final int i)
	{
		radio.showingTrackInfo = false;
	}
}
