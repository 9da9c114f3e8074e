package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts; it takes no action.
 */
public class Radio52971$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio52971 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Cache broadcasts need no handling on this screen.
    }
}
