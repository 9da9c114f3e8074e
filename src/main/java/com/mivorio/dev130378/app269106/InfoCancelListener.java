package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

/**
 * Clears Radio32247's track info flag when the info dialog is cancelled.
 */
final class InfoCancelListener implements DialogInterface.OnCancelListener {

    final Radio32247 radio;

    InfoCancelListener(final Radio32247 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Dismissal by back or an outside tap must clear the flag too, not only a button.
        radio.showingTrackInfo = false;
    }
}
