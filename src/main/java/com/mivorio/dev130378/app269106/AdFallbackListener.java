package com.mivorio.dev130378.app269106;

import android.app.Activity;
import android.view.View;

/**
 * Told when an ad network fails, so the next network in line can be tried.
 */
public interface AdFallbackListener {
	void resetFallbackIndex();

	/**
	 * Gets the screen and view of the failed request so the next network can be tried there.
	 */
	void getNextFallbackNetwork(Activity activity, View view);
}
