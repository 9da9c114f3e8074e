/*
 * Scrolls the given view vertically to the track info offset saved on the radio screen, keeping
 * the horizontal position at 0.
 */
package com.mivorio.dev130378.app269106;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final Radio52972 radio;
    final ScrollView scrollView;

    ScrollRunnable(Radio52972 radio52972, ScrollView scrollView) {
        this.radio = radio52972;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
