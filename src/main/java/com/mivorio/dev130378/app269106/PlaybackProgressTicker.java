package com.mivorio.dev130378.app269106;

/**
 * Repeats itself once a second through positionUpdater while the service reports playing; it stops
 * rescheduling as soon as isPlaying() returns false.
 */
final class PlaybackProgressTicker implements Runnable {
	final Radio32248 radio;

	PlaybackProgressTicker(final Radio32248 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (this.radio.audioService != null) {
			if (this.radio.seekBar != null) {
				int dur = this.radio.audioService.getPosition();
				// A value of -1 means there is no position, so the label shows "0:00" instead of a
				// formatted time.
				if (dur != -1) {
					this.radio.seekBar.setProgress(dur);
					this.radio.setTimeText(Radio32248.formatTime(dur));
				} else {
					this.radio.seekBar.setProgress(dur);
					this.radio.setTimeText("0:00");
				}

				if (this.radio.audioService.isPlaying()) {
					this.radio.seekBar.postDelayed(this.radio.positionUpdater,
							1000);
				}
			} else {
				// Without a seek bar, the repeat is posted on
				// timeCurrentView instead.
				int dur = this.radio.audioService.getPosition();
				if (dur != -1) {
					this.radio.setTimeText(Radio32248.formatTime(dur));
				} else {
					this.radio.setTimeText("0:00");
				}

				if (this.radio.audioService.isPlaying()) {
					this.radio.timeCurrentView.postDelayed(
							this.radio.positionUpdater, 1000);
				}
			}
		}
	}
}
