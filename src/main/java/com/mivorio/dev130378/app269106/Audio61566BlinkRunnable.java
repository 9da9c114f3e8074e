package com.mivorio.dev130378.app269106;

import android.view.View;

/**
 * Blinks an icon by alternating its visibility
 */
final class Audio61566BlinkRunnable implements Runnable {
    /**
     * The calling audio activity
     */
    final Audio61566 audio;

    /**
     * Constructor
     *
     * @param audio The calling audio activity
     */
    Audio61566BlinkRunnable(Audio61566 audio) {
        this.audio = audio;
    }

    /**
     * Called to blink the icon
     */
    @Override
    public void run() {
        // With no icon the run does nothing and blinkVisible is not flipped, so the next toggle
        // continues from the same state.
        if (audio.blinkingIcon != null) {
            // Sets visibility from the current flag, then flips it, so each run shows the opposite
            // of the last; one run does one toggle and does not repost itself.
            if (audio.blinkVisible) {
                audio.blinkingIcon.setVisibility(View.VISIBLE);
            } else {
                audio.blinkingIcon.setVisibility(View.INVISIBLE);
            }

            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
