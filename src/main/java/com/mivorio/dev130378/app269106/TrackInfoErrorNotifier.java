/*
 * Runs when a track-info lookup fails. It removes dialog 3 and shows a long toast about the
 * failure.
 */
package com.mivorio.dev130378.app269106;

import android.widget.Toast;

final class TrackInfoErrorNotifier implements Runnable {
	final Radio32248 radio;

	TrackInfoErrorNotifier(final Radio32248 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		Toast.makeText(this.radio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
