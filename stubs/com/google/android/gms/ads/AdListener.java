// Stand-in for Google Play Services' ad listener: Play Services cannot be had here, so no ad ever
// loads and nothing calls these methods.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(final int errorCode) {
	}

	public void onAdLoaded() {
	}
}
