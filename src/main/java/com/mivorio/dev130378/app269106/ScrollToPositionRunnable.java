package com.mivorio.dev130378.app269106;

import android.widget.ScrollView;

/**
 * Runnable called to scroll the given scroll view to the last known position
 */
final class ScrollToPositionRunnable implements Runnable {
    /**
     * The calling audio activity
     */
    final Audio61566 audio;

    /**
     * The scroll view to scroll
     */
    final ScrollView scrollView;

    /**
     * Constructor
     *
     * @param audio     The calling audio activity
     * @param scrollView The scroll view
     */
    ScrollToPositionRunnable(Audio61566 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    /**
     * Scroll to the last known position
     */
    @Override
    public void run() {
        // Only the vertical offset is restored; the horizontal offset is always 0.
        scrollView.scrollTo(0, audio.scrollPosition);
    }
}
