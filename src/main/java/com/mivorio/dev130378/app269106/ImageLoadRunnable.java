/*
 * Drains DrawableLoader's queue on a background thread, taking requests from the front: cache hits
 * get a ViewUpdateRunnable, misses are read from the loader's TypedArray, cached and sent back in
 * a DrawableDeliverRunnable, both posted to the loader's handler. Holding its own monitor, which
 * loadIcon also locks to enqueue, makes concurrent loader threads take turns; one that gets the
 * lock after the queue is empty ends at once.
 */
package com.mivorio.dev130378.app269106;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class ImageLoadRunnable implements Runnable {
	// fields
	final DrawableLoader loader;

	// constructors
	private ImageLoadRunnable(final DrawableLoader loader) {
		this.loader = loader;
	}

	ImageLoadRunnable(final DrawableLoader loader, final byte marker) {
		this(loader);
	}

	// implementation
	@Override
	public final void run() {
		synchronized (this) {
			while (loader.pendingRequests.size() > 0) {
				final LoadRequest curRequest = (LoadRequest) loader.pendingRequests.remove(0);
				TypedArray iconArray = null;
				Context context = null;

				if (curRequest == null) {
				} else if (loader.drawableCache.containsDrawable(curRequest.iconIndex)
				 && loader.drawableCache.getDrawable(curRequest.iconIndex) != null) {
					loader.mainHandler.post(new ViewUpdateRunnable(this, curRequest));
				} else {
					if (loader.contextRef != null) {
						context = (Context) loader.contextRef.get();
					}

					if (loader.iconArrayRef != null) {
						iconArray = (TypedArray) loader.iconArrayRef.get();
					}

					// The array was collected or never obtained, so it is rebuilt from the
					// context's resources and read again.
					if (iconArray == null) {
						if (context != null) {
							loader.reloadIcons(context.getResources());
							
							if (loader.iconArrayRef != null) {
								iconArray = (TypedArray) loader.iconArrayRef.get();
							}
						}
					}
					
					// A request failing any check, such as index -1 or one past the array's end,
					// is dropped without its callback being called.
					if (context != null
					 && iconArray != null
					 && curRequest != null
					 && curRequest.iconIndex >= 0
					 && curRequest.iconIndex < 16777215
					 && curRequest.iconIndex < iconArray.length()) {
						try {
							final Drawable drawable = iconArray.getDrawable(curRequest.iconIndex);

							if (drawable != null) {
								loader.drawableCache.putDrawable(curRequest.iconIndex, drawable);
								loader.mainHandler.post(new DrawableDeliverRunnable(this, curRequest, drawable));
							}
						} catch (final Resources.NotFoundException nfe) {
						}
					}
				}
			}
		}
	}
}
