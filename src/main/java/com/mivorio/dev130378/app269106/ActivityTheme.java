package com.mivorio.dev130378.app269106;

import android.app.Activity;

/**
 * Per-screen theme step run after the layout is attached. The theme itself comes from the
 * manifest, so there is nothing left to change at run time.
 */
public final class ActivityTheme {

	private ActivityTheme() {
	}

	/**
	 * Every screen still calls this after its layout is set; it changes nothing.
	 */
	public static void apply(final Activity activity) {
	}
}
