// Stand-in for the controller of the ad network's interstitial: the network cannot be had here, so
// no ad is ever loaded, ad stays null and there is nothing to retry.
package com.mivorio.dev130378.app269106;

final class InterstitialAdController {
	Object ad;

	void loadAd() {
	}

	void updateState() {
	}

	void scheduleRetry() {
	}
}
