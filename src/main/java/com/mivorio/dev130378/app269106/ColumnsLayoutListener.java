/*
 * After the first layout of the grid, sets its column count from its measured width: three columns
 * above 1000 pixels, otherwise two.
 */
package com.mivorio.dev130378.app269106;

import android.view.ViewTreeObserver;
import android.widget.GridView;

final class ColumnsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final Dashboard_000 activity;

    ColumnsLayoutListener(Dashboard_000 activity) {
        this.activity = activity;
    }

    public void onGlobalLayout() {
        GridView gridView = (GridView) activity.findViewById(R.id.gridview);
        if (gridView != null) {
            // The listener removes itself first, so the layout pass caused by setNumColumns does
            // not run it again.
            gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            if (gridView.getWidth() > 1000) {
                gridView.setNumColumns(3);
            } else {
                gridView.setNumColumns(2);
            }
        }
    }
}
