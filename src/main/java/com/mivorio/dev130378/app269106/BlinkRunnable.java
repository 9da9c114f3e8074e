/*
 * Each run flips audio.blinkView between visible (0) and invisible (4), keeping the phase in
 * audio.blinkOn; it does nothing when blinkView is null.
 */
package com.mivorio.dev130378.app269106;

final class BlinkRunnable implements Runnable {
	final Audio61564 audio;

	BlinkRunnable(final Audio61564 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (this.audio.blinkView != null) {
			if (this.audio.blinkOn) {
				this.audio.blinkView.setVisibility(0);
			} else {
				this.audio.blinkView.setVisibility(4);
			}

			this.audio.blinkOn = !this.audio.blinkOn;
		}
	}
}
