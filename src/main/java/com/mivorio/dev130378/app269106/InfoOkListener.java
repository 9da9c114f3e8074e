package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

/**
 * Clears Radio32247's track info flag when a button of the info dialog is pressed.
 */
final class InfoOkListener implements DialogInterface.OnClickListener {

    final Radio32247 radio;

    InfoOkListener(final Radio32247 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Every button clears the flag, whatever its which value.
        radio.showingTrackInfo = false;
    }
}
