package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Nothing is done with cache events. activity is never assigned here.
 */
public class Radio32247$AudioCacheServiceReceiver extends BroadcastReceiver {

    /** The activity getting the events. */
    Radio32247 activity;

    /**
     * Receives audio cache service broadcasts.
     * 
     * @param context The context for this receiver to operate in.
     * @param intent The broadcast event.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // cache events are not shown by the activity
    }
}
