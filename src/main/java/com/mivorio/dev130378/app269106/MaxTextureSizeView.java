package com.mivorio.dev130378.app269106;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * Probe view: on its first draw it records the canvas's maximum bitmap size for ImageLoader and
 * removes itself.
 */
public class MaxTextureSizeView extends View {

	public MaxTextureSizeView(final Context context) {
		super(context);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// The maximum bitmap size is only known from a canvas being drawn, so it is read here.
		ImageLoader.maxTextureWidth = canvas.getMaximumBitmapWidth();
		ImageLoader.maxTextureHeight = canvas.getMaximumBitmapHeight();
		final ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			// Removal is posted rather than done inside onDraw, while the parent is still drawing.
			parent.post(new Runnable() {
				public void run() {
					parent.removeView(MaxTextureSizeView.this);
				}
			});
		}
	}
}
