/*
 * Refreshes the activity's playback position on each run. The service position goes to the seek
 * bar, when there is one, and to the time text. While the service still reports playing, it
 * reposts positionUpdater one second later, so updates repeat until playback stops.
 */
package com.mivorio.dev130378.app269106;

final class PlaybackProgressUpdater implements Runnable {
	final Radio32250 radio;

	PlaybackProgressUpdater(final Radio32250 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (this.radio.audioService != null) {
			if (this.radio.seekBar != null) {
				final int dur = this.radio.audioService.getPosition();
				// A position of -1 means unknown, so the text shows 0:00 instead of a formatted
				// time.
				if (dur != -1) {
					this.radio.seekBar.setProgress(dur);
					this.radio.setTimeText(Radio32250.formatTime(dur));
				} else {
					this.radio.seekBar.setProgress(dur);
					this.radio.setTimeText("0:00");
				}

				// When the service is not playing, nothing is posted and the repeat chain ends
				// until something posts positionUpdater again.
				if (this.radio.audioService.isPlaying()) {
					this.radio.seekBar.postDelayed(this.radio.positionUpdater,
							1000);
				}
			} else {
				// Without a seek bar, the repeat is posted on
				// currentTimeView.
				final int dur = this.radio.audioService.getPosition();
				if (dur != -1) {
					this.radio.setTimeText(Radio32250.formatTime(dur));
				} else {
					this.radio.setTimeText("0:00");
				}

				if (this.radio.audioService.isPlaying()) {
					this.radio.currentTimeView.postDelayed(
							this.radio.positionUpdater, 1000);
				}
			}
		}
	}
}
