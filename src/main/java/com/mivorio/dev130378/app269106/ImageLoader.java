package com.mivorio.dev130378.app269106;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Loads images scaled down to fit the maximum texture size (0 while it is not known yet).
 */
public final class ImageLoader {

	static int maxTextureWidth = 0;
	static int maxTextureHeight = 0;

	private ImageLoader() {
	}

	public static void loadImage(final ImageView imageView, final Resources res, final int resId) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight; no pixels are decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		int sampleSize = 1;
		// Doubles the sample size until both sides fit, and a limit of 0 is skipped. Example:
		// 5000x3000 with limits 2048 gives 4, so 1250x750.
		while ((maxTextureWidth > 0 && options.outWidth / sampleSize > maxTextureWidth)
				|| (maxTextureHeight > 0 && options.outHeight / sampleSize > maxTextureHeight)) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		imageView.setImageBitmap(BitmapFactory.decodeResource(res, resId, options));
	}
}
