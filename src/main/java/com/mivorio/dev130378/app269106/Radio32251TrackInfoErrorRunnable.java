package com.mivorio.dev130378.app269106;

import android.widget.Toast;

/**
 * Runnable that reports an error when retrieving track info.
 */
final class Radio32251TrackInfoErrorRunnable implements Runnable {

    final Radio32251 radio;
    
    Radio32251TrackInfoErrorRunnable(Radio32251 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        // Removes the getting-track-info dialog before the toast.
        radio.removeDialog(Radio32251.DIALOG_GETTING_TRACK_INFO);
        // A long toast is the only report; no dialog is opened and no track info field is touched.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
            .show();
    }
    
}
