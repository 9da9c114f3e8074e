package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

/**
 * Cancels the running track info task when the loading dialog is canceled
 */
final class CancelLoadingListener implements DialogInterface.OnCancelListener {
    /**
     * The calling audio activity
     */
    final Audio61566 audio;

    /**
     * Constructor
     *
     * @param audio The calling audio activity
     */
    CancelLoadingListener(Audio61566 audio) {
        this.audio = audio;
    }

    /**
     * Called when the loading dialog is canceled
     *
     * @param dialog    The loading dialog
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Nothing happens without a running task, so the loading dialog stays up in that case.
        if(audio.trackInfoTask != null) {
            // Passes true so a running lookup thread is interrupted, then the stopped state is
            // restored.
            audio.trackInfoTask.cancel(true);
            audio.updateTrackInfoDisplay();
            audio.setStatusToStopped();
            audio.removeDialog(Audio61566.GETTING_TRACK_INFO_DIALOG);
        }
    }
}
