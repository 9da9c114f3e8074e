/*
 * Opens a fixed web page in whatever app handles ACTION_VIEW when its view is clicked.
 */
package com.mivorio.dev130378.app269106;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the developer's profile page from the About dialog's logo and banner.
 */
final class MivorioLinkListener implements View.OnClickListener {
	private final Context context;

	MivorioLinkListener(final Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(final View view) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://profiles.example/sample-dev"));
		// The context may not be an Activity, so the new-task flag is needed to start the page
		// from it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
