package com.mivorio.dev130378.app269106;

import android.view.View;

/**
 * Blinks Radio32247's current time while paused: each run flips the view between visible and
 * invisible.
 */
final class OverlayCallback implements Runnable {

    final Radio32247 radio;

    OverlayCallback(final Radio32247 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // With no time view nothing flips and dirtyFlag keeps its value.
        if (radio.currentTimeView == null) {
            return;
        }
        // Each run makes one flip, so blinking needs this runnable to be run again and again.
        radio.currentTimeView.setVisibility(radio.dirtyFlag ? View.VISIBLE : View.INVISIBLE);
        radio.dirtyFlag = !radio.dirtyFlag;
    }
}
