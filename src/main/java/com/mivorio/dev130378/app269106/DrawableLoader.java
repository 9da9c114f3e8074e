/*
 * Loads icons from a typed-array resource by index without blocking the caller: loadIcon answers
 * from the DrawableCache when it can, otherwise appends a LoadRequest to pendingRequests and
 * starts a thread running the shared ImageLoadRunnable, which drains the queue and posts results
 * through mainHandler. The queue is guarded by that runnable's monitor, which also makes loader
 * threads take turns. The context and the TypedArray are held weakly, and the array is obtained
 * again once collected.
 */
package com.mivorio.dev130378.app269106;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class DrawableLoader {
	final DrawableCache drawableCache;
	/**
	 * Handler() with no arguments binds to the constructing thread's Looper, so the loader must be
	 * created on a thread that has one.
	 */
	final Handler mainHandler = new Handler();
	final ArrayList pendingRequests;
	final ImageLoadRunnable loaderRunnable = new ImageLoadRunnable(this, (byte) 0);
	WeakReference contextRef = null;
	WeakReference iconArrayRef = null;
	private int iconArrayResId = 0;

	/**
	 * Started by loadIcon for each queued request; a runner that finds the queue empty ends.
	 */
	Thread loaderThread = new Thread(loaderRunnable);

	// constructors
	DrawableLoader(final DrawableCache drawableCache, final Context context) {
		this.drawableCache = drawableCache;
		pendingRequests = new ArrayList();
		iconArrayResId = R.array.activity_000_icons;
		contextRef = new WeakReference(context);
		
		final Resources res = context.getResources();
		
		if (res != null) {
			// Held only weakly, so it can be collected at any time; ImageLoadRunnable then calls
			// reloadIcons.
			iconArrayRef = new WeakReference(res.obtainTypedArray(R.array.activity_000_icons));
		}
	}

	// implementation
	/**
	 * Returns a cached icon, or queues the load and returns null; the callback gets the icon on
	 * the thread that created the loader.
	 */
	public final Drawable loadIcon(final int iconIndex, final DrawableCallback callback) {
		if (drawableCache.containsDrawable(iconIndex)) {
			final Drawable drawable = drawableCache.getDrawable(iconIndex);
			// A contained entry can still come back null, for example once the cache's context is
			// collected, so the request falls through to a load.
			if (drawable != null) {
				return drawable;
			}
		}
		final LoadRequest request = new LoadRequest(this, (byte) 0);
		request.iconIndex = iconIndex;
		request.callback = callback;
		synchronized (loaderRunnable) {
			pendingRequests.add(request);
		}
		loaderThread = new Thread(loaderRunnable);
		loaderThread.start();
		return null;
	}

	public final void recycleIcons() {
		if (iconArrayRef != null) {
			final TypedArray iconArray = (TypedArray) iconArrayRef.get();
			
			if (iconArray != null) {
				iconArray.recycle();
			}
		}
	}

	public final void reloadIcons(final Resources res) {
		recycleIcons();
		
		if (res != null) {
			iconArrayRef = new WeakReference(res.obtainTypedArray(iconArrayResId));
		}
	}
}
