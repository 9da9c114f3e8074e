package com.mivorio.dev130378.app269106;

import android.content.Context;

/**
 * App-wide set-up run by the dashboard. The services and Settings need none here: each reads
 * what it needs from its own context when it runs.
 */
public final class ServiceHelper {

	private ServiceHelper() {
	}

	/**
	 * Has no body, so calling it any number of times has no effect.
	 */
	public static void init(final Context context) {
	}
}
