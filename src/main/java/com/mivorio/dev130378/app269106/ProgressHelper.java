package com.mivorio.dev130378.app269106;

import android.os.Handler;
import android.os.Looper;

/**
 * Blinks a view while playback is paused: runs the given toggle every half second on the main
 * thread until stopped.
 */
public final class ProgressHelper {
    private static final long INTERVAL_MS = 500L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable toggle;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            toggle.run();
            // Reposts itself, so toggling continues until stopBlinking().
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public ProgressHelper(final Runnable toggle) {
        this.toggle = toggle;
    }

    public void startBlinking() {
        // Removing first keeps one tick pending, so repeated startBlinking() calls do not speed up
        // the blink.
        handler.removeCallbacks(tick);
        // The first toggle comes after half a second, not at once.
        handler.postDelayed(tick, INTERVAL_MS);
    }

    public void stopBlinking() {
        handler.removeCallbacks(tick);
    }
}
