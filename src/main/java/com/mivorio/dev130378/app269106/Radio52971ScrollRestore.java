package com.mivorio.dev130378.app269106;

import android.widget.ScrollView;

/**
 * Restores Radio52971's saved vertical scroll position of the track info view.
 */
final class Radio52971ScrollRestore implements Runnable {
    final Radio52971 radio;
    final ScrollView scrollView;

    Radio52971ScrollRestore(Radio52971 radio52971, ScrollView scrollView) {
        this.radio = radio52971;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Only the vertical offset is restored; the horizontal one is always reset to 0.
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
