package com.mivorio.dev130378.app269106;

import android.widget.Toast;

//Referenced classes of package com.mivorio.dev130378.app269106:
//			Radio32245
final class Radio32245ToastTrackInfoError implements Runnable
{
	final Radio32245 radio;

	Radio32245ToastTrackInfoError(final Radio32245 radio)
	{
		this.radio = radio;
	}

	/**
	 * Closes dialog 3, then shows a long toast.
	 */
	@Override
	public final void run()
	{
		// removeDialog drops the dialog instead of only hiding it, so it is built anew the next
		// time it is shown.
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
