package com.mivorio.dev130378.app269106;

import android.content.Context;

/**
 * App-wide set-up run by the dashboard: keeps the application context for code without one.
 */
public final class ServiceHelper {

	static Context appContext;

	private ServiceHelper() {
	}

	public static void init(final Context context) {
		appContext = context.getApplicationContext();
	}
}
