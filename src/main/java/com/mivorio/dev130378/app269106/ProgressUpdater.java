/*
 * Refreshes the seek bar and position text from audioService, reposting
 * audio.progressUpdateRunnable after 1000 ms only while playing, so the loop stops with playback
 * and must be posted again to restart; a position of -1 shows 0:00.
 */
package com.mivorio.dev130378.app269106;

final class ProgressUpdater implements Runnable {
	final Audio61564 audio;

	ProgressUpdater(final Audio61564 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if(this.audio.audioService != null) {
			if (this.audio.seekBar != null) {
				final int position = this.audio.audioService.getPosition();
				
				if(position != -1) {
					this.audio.seekBar.setProgress(position);
					this.audio.setPositionText(Audio61564.access$3000(position));
				} else {
					this.audio.seekBar.setProgress(position);
					this.audio.setPositionText("0:00");
				}

				if(this.audio.audioService.isPlaying()) {
					this.audio.seekBar.postDelayed(this.audio.progressUpdateRunnable, 1000L);
				}
			} else {
				Audio61564.access$4000();
			}
		}
	}
}
