package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog: the dialog is no longer showing.
 */
final class Radio52970TrackInfoCancelListener implements DialogInterface.OnCancelListener {

    final Radio52970 radio;

    Radio52970TrackInfoCancelListener(Radio52970 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Cancel clears the same flag as the OK button, so both ways of closing reset it.
        radio.showingTrackInfo = false;
    }

}
