/*
 * Flips the current time label between visible and invisible on each run, with liveStreamMode as
 * the toggle: true shows the label, false hides it, and then the flag is inverted. It does not
 * repost itself.
 */
package com.mivorio.dev130378.app269106;

import android.view.View;

/**
 * Runnable that toggles the visibility of the current time label (blinking).
 */
final class Radio52970BlinkRunnable implements Runnable {

    final Radio52970 radio;
    
    Radio52970BlinkRunnable(Radio52970 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.liveStreamMode) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.liveStreamMode = !radio.liveStreamMode;
        }
    }
    
}
