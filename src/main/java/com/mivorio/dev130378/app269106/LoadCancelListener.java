/*
 * Dialog cancel handler: when the dialog is dismissed by back or an outside touch, it sets
 * showingTrackInfo back to false.
 */
package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
	final Radio32248 radio;

	LoadCancelListener(final Radio32248 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		this.radio.showingTrackInfo = false;
	}
}
