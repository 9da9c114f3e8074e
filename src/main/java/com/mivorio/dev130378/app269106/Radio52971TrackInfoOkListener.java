package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

/**
 * Clears Radio52971's showing flag when an info dialog button is pressed.
 */
final class Radio52971TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio52971 radio;

    Radio52971TrackInfoOkListener(Radio52971 radio52971) {
        this.radio = radio52971;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // which is ignored, so any button of the info dialog clears the flag.
        this.radio.showingTrackInfo = false;
    }
}
