package com.mivorio.dev130378.app269106;

import android.widget.ScrollView;

/**
 * Scrolls Radio32247's track info to the saved offset; posted so it runs after layout.
 */
final class Radio32247ScrollToPositionRunnable implements Runnable {

    final Radio32247 radio;
    final ScrollView view;

    Radio32247ScrollToPositionRunnable(final Radio32247 radio, final ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public void run() {
        // trackInfoScrollY is read when this runs, not when it is posted. x is always 0.
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
