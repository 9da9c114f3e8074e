package com.mivorio.dev130378.app269106;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links in the screen's web view and drives its progress indicator. Mail, phone and market
 * links go to their apps.
 */
final class BrowserWebViewClient extends WebViewClient {
	// fields
	final Website146119 activity;

	// constructors
	private BrowserWebViewClient(final Website146119 activity) {
		this.activity = activity;
	}

	BrowserWebViewClient(final Website146119 activity, final byte marker) {
		this(activity);
	}

	// implementation
	@Override
	public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		// Returning true for every URL means the view never navigates by itself; other links load
		// into this same view.
		if (url.startsWith("mailto:")) {
			activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
		} else if (url.startsWith("tel:")) {
			activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
		} else if (url.startsWith("market:")) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} else {
			view.loadUrl(url);
		}
		return true;
	}

	@Override
	public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		// The flag is set before the indicator call.
		activity.showProgress = true;
		activity.showProgressIndicator();
	}

	@Override
	public final void onPageFinished(final WebView view, final String url) {
		// The flag is cleared before the indicator is hidden.
		activity.showProgress = false;
		activity.hideProgressIndicator();
	}
}
