package com.mivorio.dev130378.app269106;

import android.view.View;

/**
 * Each run flips timeCurrentView between visible and invisible, so repeated runs make it blink.
 */
final class ProgressCallback implements Runnable {
	final Radio32248 radio;

	ProgressCallback(final Radio32248 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (this.radio.timeCurrentView != null) {
			// hasPendingFlag here means the view is to be shown on this run.
			if (this.radio.hasPendingFlag) {
				this.radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// Flipped after every run, so the next run does the opposite.
			this.radio.hasPendingFlag = !this.radio.hasPendingFlag;
		}
	}
}
