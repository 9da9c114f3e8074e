/*
 * Declares a broadcast receiver that takes no action for any intent, beside a package-visible
 * field for the player screen.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A broadcast changes nothing.
 */
public class Radio32244$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio32244 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
