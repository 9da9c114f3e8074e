/*
 * Click handler for the track-info dialog button; any click sets showingTrackInfo back to false.
 */
package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

final class Radio32250TrackInfoOkListener implements
		DialogInterface.OnClickListener {
	final Radio32250 radio;

	Radio32250TrackInfoOkListener(final Radio32250 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		this.radio.showingTrackInfo = false;
	}
}
