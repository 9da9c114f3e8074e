// Stand-in for the pull-to-refresh list widget (a third-party library shrunk into the app under
// obfuscated names, served by no registry as a jar). A ListView with one header row: pulling
// down past the header while the list is at its top calls the Callback; c() shows the
// refreshing state without calling it, d() ends that state.
package com.mivorio.dev130378.app269106;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {
    private static final int PULL_DISTANCE = 120;

    private final TextView header;
    private Callback listener;
    private boolean refreshing;
    private float downY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, 16, 0, 16);
        header.setText("Pull down to refresh");
        addHeaderView(header, null, false);
    }

    public ListView getRefreshableView() {
        return this;
    }

    public void setOnRefreshListener(Callback listener) {
        this.listener = listener;
    }

    /** Shows the refreshing state; the listener is not called. */
    public void c() {
        refreshing = true;
        header.setText("Refreshing\u2026");
    }

    /** Ends the refreshing state. */
    public void d() {
        refreshing = false;
        header.setText("Pull down to refresh");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
            break;
        case MotionEvent.ACTION_UP:
            if (downY >= 0 && !refreshing && event.getY() - downY > PULL_DISTANCE && listener != null) {
                c();
                listener.call();
            }
            downY = -1;
            break;
        default:
            break;
        }
        return super.onTouchEvent(event);
    }
}
