package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

/**
 * Listener that cancels the current pending task (the retrieval
 * of remote stream information).
 */
final class CancelTaskListener implements DialogInterface.OnCancelListener {

    final Radio32251 radio;
    
    CancelTaskListener(Radio32251 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        // Without a pending task this does nothing, not even remove dialog 3.
        if (radio.pendingTask != null) {
            
            // stop thread
            radio.pendingTask.cancel(true);
            
            // cleanup
            radio.clearTrackInfo();
            // Cleanup runs after cancel(true), which may interrupt the running work.
            radio.hideRefreshProgress();
            radio.removeDialog(Radio32251.DIALOG_GETTING_TRACK_INFO);
        }
    }
    
}
