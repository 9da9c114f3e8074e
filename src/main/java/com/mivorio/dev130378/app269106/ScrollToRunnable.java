/*
 * Scrolls the given ScrollView to x 0 and to the vertical offset held in radio.trackInfoScrollY,
 * reading that offset when it runs rather than when it is constructed.
 */
package com.mivorio.dev130378.app269106;

import android.widget.ScrollView;

/**
 * Runnable that scrolls the track information scroller.
 */
final class ScrollToRunnable implements Runnable {
    
    final Radio32251 radio;
    
    final ScrollView view;
    
    ScrollToRunnable(Radio32251 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }
    
    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
    
}
