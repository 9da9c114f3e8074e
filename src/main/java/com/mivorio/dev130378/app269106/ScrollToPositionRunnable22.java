package com.mivorio.dev130378.app269106;

import android.widget.ScrollView;

/**
 * Brings the scroll view back to the saved vertical offset, with x fixed at 0.
 */
final class ScrollToPositionRunnable22 implements Runnable {
	final Radio32250 radio;

	ScrollToPositionRunnable22(final Radio32250 radio,
			final ScrollView scrollView) {
		super();
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}

	final ScrollView scrollView;
}
