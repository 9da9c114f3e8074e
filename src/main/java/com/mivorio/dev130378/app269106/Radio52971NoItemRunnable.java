package com.mivorio.dev130378.app269106;

import android.widget.Toast;

/**
 * Dismisses Radio52971's loading dialog and shows a long toast that track info could not be
 * loaded.
 */
final class Radio52971NoItemRunnable implements Runnable {
    final Radio52971 radio;

    Radio52971NoItemRunnable(Radio52971 radio52971) {
        this.radio = radio52971;
    }

    @Override
    public final void run() {
        // Only the loading dialog is closed; no info dialog is opened and no track fields change.
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
