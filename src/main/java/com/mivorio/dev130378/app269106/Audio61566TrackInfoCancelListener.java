package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is canceled
 */
final class Audio61566TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    /**
     * The calling audio activity
     */
    final Audio61566 audio;

    /**
     * Constructor
     *
     * @param audio The calling audio activity
     */
    Audio61566TrackInfoCancelListener(Audio61566 audio) {
        // Only the activity is kept, so that the flag can be cleared on it when the dialog is
        // cancelled.
        this.audio = audio;
    }

    /**
     * Called when the dialog is canceled
     *
     * @param dialog The dialog
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the info dialog clears the flag so it is not treated as still showing.
        audio.trackInfoShowing = false;
    }
}
