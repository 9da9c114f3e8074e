/*
 * Posted task that restores the track-info ScrollView to the activity's trackInfoScrollY, with x
 * fixed at 0.
 */
package com.mivorio.dev130378.app269106;

import android.widget.ScrollView;

final class Radio32250ScrollToPositionRunnable implements Runnable {
	final Radio32250 radio;

	Radio32250ScrollToPositionRunnable(final Radio32250 radio,
			final ScrollView scrollView) {
		super();
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		// trackInfoScrollY is read at run time, not when the task is built.
		this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}

	final ScrollView scrollView;
}
