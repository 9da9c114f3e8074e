/*
 * Posted task that restores the track-info ScrollView to the activity's trackInfoScrollY, with x
 * fixed at 0.
 */
package com.mivorio.dev130378.app269106;

import android.widget.ScrollView;

final class Radio32248ScrollToPositionRunnable implements Runnable {
	final Radio32248 radio;

	Radio32248ScrollToPositionRunnable(final Radio32248 radio,
			final ScrollView scrollView) {
		super();
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		// trackInfoScrollY is read when the task runs, not when it is created.
		this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}

	final ScrollView scrollView;
}
