/*
 * Runs when a track-info lookup fails. It removes DIALOG_TRACK_LOAD and shows a long toast saying
 * the track info could not be fetched.
 */
package com.mivorio.dev130378.app269106;

import android.widget.Toast;

final class Radio32250TrackInfoErrorNotifier implements Runnable {
	final Radio32250 radio;

	Radio32250TrackInfoErrorNotifier(final Radio32250 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(Radio32250.DIALOG_TRACK_LOAD);
		Toast.makeText(this.radio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
