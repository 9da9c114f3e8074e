/*
 * When the loading dialog is cancelled, this cancels infoTask with interruption allowed, clears
 * track info, hides the refresh progress and removes dialog 3. With no task, nothing happens.
 */
package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
	final Radio32248 radio;

	TaskCancelListener(final Radio32248 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (this.radio.infoTask != null) {
			this.radio.infoTask.cancel(true);
			this.radio.clearTrackInfo();
			this.radio.hideRefreshProgress();
			this.radio.removeDialog(3);
		}
	}
}
