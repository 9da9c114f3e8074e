/*
 * Clears the radio screen's showingTrackInfo flag on any dialog button click; the button index is
 * ignored, so every button has the same effect.
 */
package com.mivorio.dev130378.app269106;

import android.content.DialogInterface;

final class ClearFlagClickListener implements DialogInterface.OnClickListener {
    final Radio52972 radio;

    ClearFlagClickListener(Radio52972 radio52972) {
        this.radio = radio52972;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.radio.showingTrackInfo = false;
    }
}
