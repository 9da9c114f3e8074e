/*
 * Broadcast receiver that holds an activity field and takes no action when a broadcast arrives.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio52972$AudioCacheServiceReceiver extends BroadcastReceiver {

   Radio52972 activity;

   @Override
   public void onReceive(Context context, Intent intent) {
   }
}
