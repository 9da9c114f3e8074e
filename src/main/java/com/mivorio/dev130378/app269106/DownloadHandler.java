package com.mivorio.dev130378.app269106;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a download link from the web view to the browser.
 */
final class DownloadHandler implements DownloadListener {
	// fields
	final Website146119 activity;

	// constructors
	DownloadHandler(final Website146119 activity) {
		this.activity = activity;
	}

	// implementation
	@Override
	public final void onDownloadStart(final String url, final String userAgent, final String contentDisposition,
			final String mimetype, final long contentLength) {
		// Only the URL is handed on; the browser fetches the file itself.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
