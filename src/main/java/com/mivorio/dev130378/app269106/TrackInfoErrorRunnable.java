package com.mivorio.dev130378.app269106;

import android.widget.Toast;

/**
 * Runnable run when the track info lookup has failed
 */
final class TrackInfoErrorRunnable implements Runnable {
    /**
     * The calling audio activity
     */
    final Audio61564 audio;

    /**
     * Constructor
     *
     * @param audio     The calling audio activity
     */
    TrackInfoErrorRunnable(Audio61564 audio) {
        this.audio = audio;
    }

    /**
     * Removes the loading dialog and shows an error message
     */
    @Override
    public void run() {
        // Dropping the loading dialog first keeps it from staying on screen behind the toast.
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
