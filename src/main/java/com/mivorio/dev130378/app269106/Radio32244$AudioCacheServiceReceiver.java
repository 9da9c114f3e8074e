package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The result of showsCacheProgress is ignored, so a broadcast changes nothing.
 */
public class Radio32244$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio32244 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio32244.showsCacheProgress();
    }
}
