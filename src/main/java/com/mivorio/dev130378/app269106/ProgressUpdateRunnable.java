package com.mivorio.dev130378.app269106;

/**
 * Updates the seek bar and the position text, and reposts itself every second while playing
 */
final class ProgressUpdateRunnable implements Runnable {
    /**
     * The calling audio activity
     */
    final Audio61566 audio;

    /**
     * Constructor
     *
     * @param audio The calling audio activity
     */
    ProgressUpdateRunnable(Audio61566 audio) {
        this.audio = audio;
    }

    /**
     * Called to process a track progress update
     */
    @Override
    public void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int currPosition = audio.audioService.getPosition();
                // -1 means no position is available; the bar is still set to -1 while the text
                // reads 0:00.
                if (currPosition != -1) {
                    audio.seekBar.setProgress(currPosition);
                    audio.setPositionText(Audio61566.formatPlaybackPosition(currPosition));
                } else {
                    audio.seekBar.setProgress(currPosition);
                    audio.setPositionText("0:00");
                }

                // Reposts only while playing, so a pause or stop ends the one-second loop until it
                // is posted again.
                if (audio.audioService.isPlaying()) {
                    // Update progress every second while playing
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }
            } else {
                // Without a seek bar nothing is updated or reposted.
                Audio61566.checkState();
            }
        }
    }
}
