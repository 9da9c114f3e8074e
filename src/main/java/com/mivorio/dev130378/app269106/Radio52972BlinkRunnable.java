/*
 * Performs one step of a blink on the current time view. It shows the view when hasTrackInfo is
 * true and hides it when false, then inverts the flag so the next run does the opposite. It does
 * nothing while the view is missing, and it does not repost itself.
 */
package com.mivorio.dev130378.app269106;

import android.view.View;

final class Radio52972BlinkRunnable implements Runnable {
    final Radio52972 radio;

    Radio52972BlinkRunnable(Radio52972 radio52972) {
        this.radio = radio52972;
    }

    @Override
    public final void run() {
        boolean toggled = false;
        if (this.radio.currentTimeView != null) {
            if (this.radio.hasTrackInfo) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            Radio52972 radio52972 = this.radio;
            if (!this.radio.hasTrackInfo) {
                toggled = true;
            }
            radio52972.hasTrackInfo = toggled;
        }
    }
}
