package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

/**
 * OK button of the track info dialog: the dialog is no longer showing.
 */
final class Radio52970TrackInfoOkListener implements DialogInterface.OnClickListener {

    final Radio52970 radio;

    Radio52970TrackInfoOkListener(Radio52970 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The which argument is ignored, so any button of the dialog clears the flag.
        radio.showingTrackInfo = false;
    }

}
