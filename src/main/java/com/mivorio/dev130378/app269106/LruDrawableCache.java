/*
 * Implements DrawableCache with Picasso's LruCache, storing each icon as a Bitmap under its index
 * written in decimal, so index 12 uses key "12"; reads wrap the bitmap using resources from a
 * weakly held context.
 */
package com.mivorio.dev130378.app269106;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache {
	private final LruCache cache;
	private WeakReference contextRef = null;

	public LruDrawableCache(final Context context) {
		this.cache = new LruCache(context);
				
		contextRef = new WeakReference(context);
	}

	@Override
	public final Drawable getDrawable(final int iconIndex) {
		final Bitmap cached = cache.get(Integer.toString(iconIndex));
		Context context = null;
		Resources res = null;

		if (contextRef != null) {
			context = (Context) contextRef.get();
			
			if (context != null) {
				res = context.getResources();
			}
		}

		// Each call returns a new BitmapDrawable sharing the cached bitmap, and returns null once
		// the context is collected, even for cached icons.
		return cached != null && res != null
			? new BitmapDrawable(res, cached)
			: null;
	}

	@Override
	public final void putDrawable(final int iconIndex, final Drawable source) {
		// source must not be null: null skips the instanceof branch and fails on
		// getIntrinsicWidth.
		Bitmap bitmap = null;
		
		if (source instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) source).getBitmap();
		} else {
			final int intrinsicWidth = source.getIntrinsicWidth();
			// Non-positive intrinsic sizes, such as -1 for a drawable without one, become 1, so
			// the bitmap is at least 1 by 1.
			final int width = intrinsicWidth > 0 ? intrinsicWidth : 1;
			final int intrinsicHeight = source.getIntrinsicHeight();
			final int height = intrinsicHeight > 0 ? intrinsicHeight : 1;

			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bitmap);
			source.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			source.draw(canvas);
		}

		if (bitmap != null) {
			cache.set(Integer.toString(iconIndex), bitmap);
		}
	}

	@Override
	public final boolean containsDrawable(final int iconIndex) {
		return cache.get(Integer.toString(iconIndex)) != null;
	}
}
