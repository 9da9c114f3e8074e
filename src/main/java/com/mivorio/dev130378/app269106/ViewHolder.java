/*
 * Holds a grid row's title, subtitle and thumbnail views, so a recycled row need not look them up
 * again; all start null.
 */
package com.mivorio.dev130378.app269106;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    TextView title;
    TextView subtitle;
    ImageView thumbnail;
    int position;
    
    ViewHolder() {
        title = null;
        subtitle = null;
        thumbnail = null;
        position = 0;
    }
}
