/*
 * Updates the seek bar and the time label from the player's position. While the player is playing,
 * it reposts itself through positionUpdater every 1000 ms, so the loop ends on its own once
 * playback stops and must be posted again to restart.
 */
package com.mivorio.dev130378.app269106;

/**
 * Runnable that refreshes the progress seek bar.
 */
final class Radio32251ProgressUpdateRunnable implements Runnable {

    final Radio32251 radio;
    
    Radio32251ProgressUpdateRunnable(Radio32251 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        // With no player bound, nothing is updated and no repost happens, which ends the loop.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
    
                // get the progress 
                int position = radio.audioService.getPosition();
                // A position of -1 shows 0:00, while the seek bar is still given -1.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormat.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                    
                // continue?
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
                
            } else {
                
                // no seek bar - update the text label only
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setTimeText(TimeFormat.format(position));
                } else {
                    radio.setTimeText("0:00");
                }
                
                // continue?
                if (radio.audioService.isPlaying()) {
                    // Without a seek bar the repost goes through timeCurrentView instead, at the
                    // same one-second interval.
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
    
}
