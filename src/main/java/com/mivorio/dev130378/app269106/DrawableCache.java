/*
 * Icon cache keyed by icon index; callers check getDrawable for null even after containsDrawable
 * returns true.
 */
package com.mivorio.dev130378.app269106;

import android.graphics.drawable.Drawable;

public interface DrawableCache {
	public Drawable getDrawable(final int iconIndex);
	public void putDrawable(final int iconIndex, final Drawable drawable);
	public boolean containsDrawable(final int iconIndex);
}
