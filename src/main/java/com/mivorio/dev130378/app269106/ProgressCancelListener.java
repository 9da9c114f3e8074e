package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

/**
 * Clears the track information flag when the dialog is cancelled.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {

    final Radio32251 radio;
    
    ProgressCancelListener(Radio32251 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling must clear the flag, just as a button click does, or the info dialog would
        // still count as showing.
        radio.showingTrackInfo = false;
    }
    
}
