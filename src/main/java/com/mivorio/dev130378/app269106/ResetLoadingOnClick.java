package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is clicked
 */
final class ResetLoadingOnClick implements DialogInterface.OnClickListener {
    /**
     * The calling audio activity
     */
    final Audio61564 audio;

    /**
     * Constructor
     *
     * @param audio The audio activity
     */
    ResetLoadingOnClick(Audio61564 audio) {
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
        // Any button press closes the info dialog, so the flag is cleared whichever button was
        // pressed.
        audio.trackInfoShowing = false;
    }
}
