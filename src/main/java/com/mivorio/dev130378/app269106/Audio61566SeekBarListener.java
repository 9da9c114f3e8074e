package com.mivorio.dev130378.app269106;

import android.widget.SeekBar;

/**
 * Track progress listener
 */
final class Audio61566SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * The calling audio activity
     */
    final Audio61566 audio;

    /**
     * Constructor
     *
     * @param audio The calling audio activity
     */
    Audio61566SeekBarListener(Audio61566 audio) {
        this.audio = audio;
    }

    /**
     * Ignored
     *
     * @param seekBar       The progress view
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Called when the user changes the track position
     *
     * @param seekBar       The progress view
     * @param progress      The current track position
     * @param fromUser      Set to true if this was a user initiated change
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes made by code, such as the progress updater, are ignored here so they do
        // not cause a seek.
        if (fromUser) {
            // Seek to the selected position
            if (audio.audioService != null) {
                // The position text follows the user's drag even when the track cannot seek.
                if (audio.canSeek()) {
                    // The progress value is used unchanged as the playback position, both for the
                    // seek here and for the text below. The bar's range must therefore use the
                    // same units as seekTo.
                    audio.audioService.seekTo(progress);
                }

                // This runs only while the service is bound. With no service, a drag moves the bar
                // but the position text stays as it was.
                audio.setPositionText(Audio61566.formatPlaybackPosition(progress));
            }
        }
    }

    /**
     * Ignored
     *
     * @param seekBar       The progress view
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
