/*
 * Posted after a fresh load, it passes the loaded drawable straight to the request's callback, so
 * delivery does not depend on the cache still holding the icon.
 */
package com.mivorio.dev130378.app269106;

import android.graphics.drawable.Drawable;

final class DrawableDeliverRunnable implements Runnable {
	final ImageLoadRunnable runnable;
	final LoadRequest request;
	final Drawable drawable;

	DrawableDeliverRunnable(final ImageLoadRunnable runnable, final LoadRequest request, final Drawable drawable) {
		this.runnable = runnable;
		this.request = request;
		this.drawable = drawable;
	}

	@Override
	public final void run() {
		if (request.callback != null) {
			request.callback.onDrawableLoaded(drawable);
		}
	}
}
