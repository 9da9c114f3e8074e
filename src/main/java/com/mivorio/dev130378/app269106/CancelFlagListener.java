/*
 * Clears the radio screen's showingTrackInfo flag when the dialog it is attached to is cancelled,
 * so the screen no longer treats the track info dialog as open.
 */
package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {
    final Radio52972 radio;

    CancelFlagListener(Radio52972 radio52972) {
        this.radio = radio52972;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.radio.showingTrackInfo = false;
    }
}
