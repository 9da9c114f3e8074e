/*
 * Each run flips currentTimeView between visible and invisible, with configFlag holding the phase.
 * This runnable never reposts itself, so its caller has to schedule the repeats.
 */
package com.mivorio.dev130378.app269106;

import android.view.View;

final class Radio32250BlinkRunnable implements Runnable {
	final Radio32250 radio;

	Radio32250BlinkRunnable(final Radio32250 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (this.radio.currentTimeView != null) {
			if (this.radio.configFlag) {
				this.radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				this.radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			this.radio.configFlag = !this.radio.configFlag;
		}
	}
}
