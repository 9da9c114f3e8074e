/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog is clicked, so the
 * track information dialog no longer counts as shown.
 */
package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

/**
 * Listener that dismisses the track information dialog.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
    
    final Radio32251 radio;
    
    DismissClickListener(Radio32251 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }

}
