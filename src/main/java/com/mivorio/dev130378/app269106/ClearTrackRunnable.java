package com.mivorio.dev130378.app269106;

import android.widget.Toast;

/**
 * Closes the "getting track info" dialog when there is no item to look up.
 */
final class ClearTrackRunnable implements Runnable {

    final Radio52970 radio;

    ClearTrackRunnable(Radio52970 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // removeDialog and Toast need the UI thread, so the runnable has to be run there.
        radio.removeDialog(Radio52970.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
