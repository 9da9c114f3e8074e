package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

/**
 * Clears Radio52971's showing flag when the info dialog is cancelled.
 */
final class Radio52971TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio52971 radio;

    Radio52971TrackInfoCancelListener(Radio52971 radio52971) {
        this.radio = radio52971;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Cancelling clears the same flag as a button press, so every way of closing resets it.
        this.radio.showingTrackInfo = false;
    }
}
