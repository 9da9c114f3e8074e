/*
 * Flips the current time label between visible and invisible on each run, using hasTrackInfo as
 * the toggle: true shows the label, false hides it, and then the flag is inverted. The runnable
 * does not repost itself.
 */
package com.mivorio.dev130378.app269106;

import android.view.View;

/**
 * Runnable that toggles the visibility of the current time label (blinking).
 */
final class Radio32251BlinkRunnable implements Runnable {

    final Radio32251 radio;
    
    Radio32251BlinkRunnable(Radio32251 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.hasTrackInfo) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.hasTrackInfo = !radio.hasTrackInfo;
        }
    }
    
}
