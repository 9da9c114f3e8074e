package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is clicked
 */
final class Audio61566TrackInfoOkListener implements DialogInterface.OnClickListener {
    /**
     * The calling audio activity
     */
    final Audio61566 audio;

    /**
     * Constructor
     *
     * @param audio The audio activity
     */
    Audio61566TrackInfoOkListener(Audio61566 audio) {
        // The cancel listener clears the same flag, so closing the dialog either way leaves
        // trackInfoShowing false.
        this.audio = audio;
    }

    /**
     * Called when the dialog is clicked
     *
     * @param dialog    The dialog
     * @param which     Which part of the dialog was clicked
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every button press clears the flag, whichever button was pressed.
        audio.trackInfoShowing = false;
    }
}
