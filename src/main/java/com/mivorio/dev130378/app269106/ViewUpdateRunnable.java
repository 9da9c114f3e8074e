/*
 * Posted for cache hits: when it runs on the handler's thread it reads the icon from the cache
 * again and calls the callback only if the entry is still there, so an icon evicted meanwhile is
 * not delivered.
 */
package com.mivorio.dev130378.app269106;

import android.graphics.drawable.Drawable;

final class ViewUpdateRunnable implements Runnable {
	// fields
	final ImageLoadRunnable runnable;
	final LoadRequest request;

	// constructors
	ViewUpdateRunnable(final ImageLoadRunnable runnable, final LoadRequest request) {
		this.runnable = runnable;
		this.request = request;
	}

	@Override
	public final void run() {
		if (request.callback != null) {
			final Drawable drawable = runnable.loader.drawableCache.getDrawable(request.iconIndex);
			if (drawable != null) {
				request.callback.onDrawableLoaded(drawable);
			}
		}
	}
}
