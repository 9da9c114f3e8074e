package com.mivorio.dev130378.app269106;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a screen from the activity it was launched from.
 */
final class LaunchIntentTask implements Runnable {
	final Activity activity;
	final Intent intent;

	LaunchIntentTask(final Activity activity, final Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public final void run() {
		// Wrapped in a Runnable so the start can be posted to a handler instead of made at once.
		activity.startActivity(intent);
	}
}
