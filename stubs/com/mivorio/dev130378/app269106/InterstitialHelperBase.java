// Stand-in for the interstitial helper of the ad network code: no interstitial is ever shown here,
// so playback is never paused for one and stopAudio has nothing to stop.
package com.mivorio.dev130378.app269106;

import android.content.Context;

final class InterstitialHelperBase {
	static Context adContext;
	static boolean pausedForAd;
	static boolean resumeAudioPending;
	static AudioItem pausedAudioItem;

	private InterstitialHelperBase() {
	}

	static void stopAudio(final Context context) {
	}
}
