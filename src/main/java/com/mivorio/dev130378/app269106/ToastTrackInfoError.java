package com.mivorio.dev130378.app269106;

import android.widget.Toast;

// Referenced classes of package com.mivorio.dev130378.app269106:
//			Radio32244
final class ToastTrackInfoError implements Runnable
{
	final Radio32244 radio;

	ToastTrackInfoError(final Radio32244 radio)
	{
		this.radio = radio;
	}

	/**
	 * Closes the getting-track-info dialog and shows a long toast.
	 */
	@Override
	public final void run()
	{
		radio.removeDialog(Radio32244.GETTING_TRACK_INFO_DIALOG);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
