package com.mivorio.dev130378.app269106;

import android.widget.Toast;

/**
 * Closes Radio32247's wait dialog and says the track info could not be had, when no track is
 * pending.
 */
final class NoItemRunnable implements Runnable {

    final Radio32247 radio;

    NoItemRunnable(final Radio32247 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(Radio32247.WAIT_DIALOG);
        // Only a toast is shown, and no track info field changes.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
