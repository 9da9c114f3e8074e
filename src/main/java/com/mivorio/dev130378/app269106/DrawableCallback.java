/*
 * Receives an icon once DrawableLoader has it, on the loader handler's thread.
 */
package com.mivorio.dev130378.app269106;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
	public void onDrawableLoaded(final Drawable drawable);
}
