/*
 * Refreshes the playback position on the radio screen. It reposts timeUpdater every 1000 ms only
 * while the service reports playing, so updates stop by themselves once playback pauses or stops.
 * It updates the seek bar when one exists; otherwise it updates only the time text and posts on
 * currentTimeView.
 */
package com.mivorio.dev130378.app269106;

final class Radio52972ProgressUpdateRunnable implements Runnable {
    final Radio52972 radio;

    Radio52972ProgressUpdateRunnable(Radio52972 radio52972) {
        this.radio = radio52972;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            int position;
            if (this.radio.seekBar != null) {
                position = this.radio.audioService.getPosition();
                // A position of -1 means the service has none, so the text shows 0:00 instead of a
                // formatted time.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormat.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.timeUpdater, 1000);
                    return;
                }
                return;
            }
            position = this.radio.audioService.getPosition();
            if (position != -1) {
                this.radio.setTimeText(TimeFormat.format(position));
            } else {
                this.radio.setTimeText("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                this.radio.currentTimeView.postDelayed(this.radio.timeUpdater, 1000);
            }
        }
    }
}
