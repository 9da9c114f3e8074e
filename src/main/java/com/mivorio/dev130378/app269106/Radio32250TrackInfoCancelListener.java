/*
 * Cancel handler for the track-info dialog; dismissing it sets showingTrackInfo back to false.
 */
package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

final class Radio32250TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Radio32250 radio;

	Radio32250TrackInfoCancelListener(final Radio32250 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		this.radio.showingTrackInfo = false;
	}
}
