/*
 * Dialog click handler that clears the activity's showingTrackInfo flag whichever button was
 * pressed, so the track-info dialog counts as no longer shown.
 */
package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

final class ClearFlagOnClickListener implements DialogInterface.OnClickListener {
	final Radio32248 radio;

	ClearFlagOnClickListener(final Radio32248 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		this.radio.showingTrackInfo = false;
	}
}
