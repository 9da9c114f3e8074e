/*
 * When the track info loading dialog is cancelled, this interrupts the running lookup task, drops
 * it and its pending item, and removes the dialog. With no task running, it does nothing.
 */
package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

final class Radio52972InfoTaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio52972 radio;

    Radio52972InfoTaskCancelListener(Radio52972 radio52972) {
        this.radio = radio52972;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.trackInfoTask = null;
            this.radio.pendingTrackItem = null;
            this.radio.removeDialog(Radio52972.ID_DIALOG_GETTING_TRACK_INFO);
        }
    }
}
