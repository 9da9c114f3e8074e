package com.mivorio.dev130378.app269106;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/**
 * Answers the page's location requests with the screen's geoPermissionGranted flag.
 */
final class BrowserChromeClient extends WebChromeClient {
	// fields
	final Website146119 activity;

	// constructors
	private BrowserChromeClient(final Website146119 activity) {
		this.activity = activity;
	}

	/**
	 * Package-visible entry to the private constructor.
	 */
	BrowserChromeClient(final Website146119 activity, final byte marker) {
		this(activity);
	}

	// implementation
	@Override
	public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
		// retain is false, so the answer is not remembered and the flag is read again on every
		// request.
		callback.invoke(origin, activity.geoPermissionGranted, false);
	}
}
