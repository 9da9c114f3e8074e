/*
 * ViewPager that lets an ExtendedWebView under the touch decide whether a horizontal drag scrolls
 * the page content instead of switching pages.
 */
package com.mivorio.dev130378.app269106;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class WebViewPager extends ViewPager {

    public WebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }    
 

    @Override
    protected final boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
       // If the component being touch is a web-view, propagate to it
       if (v instanceof ExtendedWebView)
          return ((ExtendedWebView) v).hasHorizontalScrollRoom(-dx);
       return super.canScroll(v, checkV, dx, x, y);
    }
}
