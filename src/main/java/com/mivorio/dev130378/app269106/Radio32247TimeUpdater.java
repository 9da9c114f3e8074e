package com.mivorio.dev130378.app269106;

/**
 * Shows Radio32247's play time and runs again a second later while the service plays.
 */
final class Radio32247TimeUpdater implements Runnable {

    final Radio32247 radio;

    Radio32247TimeUpdater(final Radio32247 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService != null) {
            final int position = radio.audioService.getPosition();
            // Position -1 means nothing is loaded and is shown as "0:00".
            if (radio.seekBar != null) {
                // ProgressBar clamps out-of-range values, so a position of -1 shows as an empty
                // bar.
                radio.seekBar.setProgress(position);
            }
            radio.setTimeText(position != -1 ? TimeFormat.format(position) : "0:00");
            if (radio.audioService.isPlaying() && radio.currentTimeView != null) {
                // The update reschedules itself only while playing. After a pause or stop it has
                // to be posted again to restart.
                radio.currentTimeView.postDelayed(radio.timeUpdater, 1000L);
            }
        }
    }
}
