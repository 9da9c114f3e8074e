package com.mivorio.dev130378.app269106;

import android.view.View;

/**
 * Each run flips Radio52971's time view between visible and invisible, giving a blink when posted
 * repeatedly.
 */
final class Radio52971ProgressCallback implements Runnable {
    final Radio52971 radio;

    Radio52971ProgressCallback(Radio52971 radio52971) {
        this.radio = radio52971;
    }

    @Override
    public final void run() {
        if (this.radio.currentTimeView != null) {
            // resumeFlag is used as the blink phase: true shows the view, false hides it. With no
            // view, the flag is not flipped.
            if (this.radio.resumeFlag) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag is inverted after use, so the next run shows the opposite visibility.
            this.radio.resumeFlag = !this.radio.resumeFlag;
        }
    }
}
