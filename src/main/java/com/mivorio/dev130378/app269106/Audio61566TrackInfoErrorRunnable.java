package com.mivorio.dev130378.app269106;

import android.widget.Toast;

/**
 * Runnable run when the track info lookup has failed
 */
final class Audio61566TrackInfoErrorRunnable implements Runnable {
    /**
     * The calling audio activity
     */
    final Audio61566 audio;

    /**
     * Used when the lookup fails; it removes the loading dialog and shows a long toast.
     */
    Audio61566TrackInfoErrorRunnable(Audio61566 audio) {
        this.audio = audio;
    }

    /**
     * Unlike the info callback, this leaves the status and the info fields as they were and opens
     * no info dialog.
     */
    @Override
    public void run() {
        // The loading dialog goes first so it does not stay up behind the toast.
        audio.removeDialog(Audio61566.GETTING_TRACK_INFO_DIALOG);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
