/*
 * Shows the audio service's position in Radio52971's seek bar and time text, then posts itself
 * again after 1000 ms while the service is playing. The repeat goes through the seek bar's handler
 * when there is a seek bar, otherwise through the time view's. The chain stops once the service
 * stops playing or is gone.
 */
package com.mivorio.dev130378.app269106;

/**
 * Updates Radio52971's seek bar and elapsed time once a second while the service plays.
 */
final class PositionUpdateRunnable implements Runnable {
    final Radio52971 radio;

    PositionUpdateRunnable(Radio52971 radio52971) {
        this.radio = radio52971;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            int position = this.radio.audioService.getPosition();
            if (this.radio.seekBar != null) {
                // A position of -1 means none is known, shown as 0:00.
                this.radio.seekBar.setProgress(position);
                if (position != -1) {
                    this.radio.setCurrentTime(TimeFormat.format(position));
                } else {
                    this.radio.setCurrentTime("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // Returning from this branch keeps the time view from posting a second,
                    // parallel update.
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
                }
                return;
            }
            if (position != -1) {
                this.radio.setCurrentTime(TimeFormat.format(position));
            } else {
                this.radio.setCurrentTime("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000L);
            }
        }
    }
}
