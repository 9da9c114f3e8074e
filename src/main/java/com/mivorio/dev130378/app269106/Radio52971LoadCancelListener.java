package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

/**
 * Cancelling Radio52971's "getting track info" dialog stops the running track info load, so a late
 * result cannot open the info dialog.
 */
final class Radio52971LoadCancelListener implements DialogInterface.OnCancelListener {
    final Radio52971 radio;

    Radio52971LoadCancelListener(Radio52971 radio52971) {
        this.radio = radio52971;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no load running, cancelling does nothing.
        if (this.radio.trackInfoLoadTask != null) {
            this.radio.trackInfoLoadTask.cancel(true);
            // Nulling the task makes a second cancel do nothing.
            this.radio.trackInfoLoadTask = null;
            this.radio.pendingTrackInfoItem = null;
            // removeDialog drops the managed dialog, so the next showDialog builds a fresh one.
            this.radio.removeDialog(3);
        }
    }
}
