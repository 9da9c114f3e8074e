/*
 * Broadcast receiver whose onReceive does nothing with the intents it gets; it only holds a field
 * for the owning Radio32245 activity.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio32245$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio32245 owner;
    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
