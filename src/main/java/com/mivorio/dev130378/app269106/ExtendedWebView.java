/*
 * Extends WebView with a check of whether its content can still scroll horizontally, worked out
 * from the scroll offset, range and visible extent.
 */
package com.mivorio.dev130378.app269106;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {

	public ExtendedWebView(Context context) {
		super(context);
	}

	public ExtendedWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	// true if the view can still scroll horizontally in the given direction (negative = left)
	public final boolean hasHorizontalScrollRoom(int direction) {
		int scrollX = computeHorizontalScrollOffset();
		// Range 1500 with extent 1000 gives a maximum offset of 500.
		int maxScrollX = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
		boolean result = false;
		if (maxScrollX != 0) {
			// Offset 499 of 500 already counts as no room to the right.
			result = direction < 0 ? scrollX > 0 : scrollX < maxScrollX-1;
		}
		return result;
	}
}
