/*
 * Delivers a loaded icon to an ImageView held by soft reference, doing nothing once the view is
 * reclaimed.
 */
package com.mivorio.dev130378.app269106;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class WeakImageTarget implements DrawableCallback {
	// fields
	private final SoftReference imageViewRef;
	private final int iconTag;

	// constructors
	public WeakImageTarget(final ImageView imageView, final int iconTag) {
		this.imageViewRef = new SoftReference(imageView);
		this.iconTag = iconTag;
	}

	// implementation
	@Override
	public final void onDrawableLoaded(final Drawable drawable) {
		final ImageView imageView = (ImageView) imageViewRef.get();

		if (imageView != null) {
			final Object currentTag = imageView.getTag();

			if (currentTag != null && currentTag instanceof Integer) {
				final int currentTagValue = ((Integer) currentTag).intValue();

				// A view rebound to another icon, say tagged 7 while this target holds 5, is left
				// alone; clearing the tag on a match makes later deliveries for it skip the view.
				if (currentTagValue == iconTag) {
					imageView.setTag(null);
					imageView.setImageDrawable(drawable);
				}
			}
		}
	}
}
