/*
 * When the loading dialog is cancelled, this stops the running trackInfoTask and clears the track
 * info, the progress indicator and DIALOG_TRACK_LOAD. If no task exists, nothing happens.
 */
package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

final class Radio32250InfoTaskCancelListener implements DialogInterface.OnCancelListener {
	final Radio32250 radio;

	Radio32250InfoTaskCancelListener(final Radio32250 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (this.radio.trackInfoTask != null) {
			// true allows the task's worker thread to be interrupted.
			this.radio.trackInfoTask.cancel(true);
			this.radio.clearTrackInfo();
			this.radio.hideRefreshProgress();
			this.radio.removeDialog(Radio32250.DIALOG_TRACK_LOAD);
		}
	}
}
