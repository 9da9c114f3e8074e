package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog cancels the running lookup.
 */
final class GettingTrackInfoCancelListener implements DialogInterface.OnCancelListener {

    final Radio52970 radio;

    GettingTrackInfoCancelListener(Radio52970 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no task running, cancelling does nothing.
        if (radio.trackInfoTask != null) {
            // cancel(true) allows the running lookup to be interrupted. The fields are then
            // cleared so no lookup counts as pending.
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(Radio52970.DIALOG_GETTING_TRACK_INFO);
        }
    }

}
