/*
 * Builds intents for sharing the app and for mail; the share intent is returned for the caller to
 * start, while the mail one is started here.
 */
package com.mivorio.dev130378.app269106;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents for sharing the app and for composing an e-mail.
 */
public final class IntentUtils {

	private IntentUtils() {
	}

	public static Intent createShareIntent(final Context context) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
		// The store link is built from the running package's name, so it names whichever package
		// runs this code.
		intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)
				+ " market://details?id=" + context.getPackageName());
		return intent;
	}

	public static void sendEmail(final Context context, final String to, final String subject, final String text) {
		final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// This flag is needed to start an activity from a context that may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
