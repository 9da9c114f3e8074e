package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

/**
 * Cancelling Radio32247's "getting track info" dialog cancels the pending lookup, so no info
 * dialog follows. Nothing happens once the lookup has finished.
 */
final class Radio32247InfoTaskCancelListener implements DialogInterface.OnCancelListener {

    final Radio32247 radio;

    Radio32247InfoTaskCancelListener(final Radio32247 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        if (radio.infoLoadTask != null) {
            // cancel(true) may interrupt the running lookup. Nulling infoLoadTask afterwards makes
            // a second cancel do nothing.
            radio.infoLoadTask.cancel(true);
            radio.infoLoadTask = null;
            radio.pendingInfoItem = null;
            // The wait dialog is removed rather than dismissed, so it is rebuilt on the next show.
            radio.removeDialog(Radio32247.WAIT_DIALOG);
        }
    }
}
