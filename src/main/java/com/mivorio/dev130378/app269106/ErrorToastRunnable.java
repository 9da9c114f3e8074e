/*
 * Removes the track info loading dialog and then shows a long toast saying the info could not be
 * fetched. Both calls touch the UI, so this has to run on the main thread.
 */
package com.mivorio.dev130378.app269106;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable {
    final Radio52972 radio;

    ErrorToastRunnable(Radio52972 radio52972) {
        this.radio = radio52972;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(Radio52972.ID_DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
