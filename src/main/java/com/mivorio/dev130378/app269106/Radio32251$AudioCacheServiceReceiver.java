/*
 * Broadcast receiver whose onReceive only calls Radio32251.usesAudioCache, which always returns
 * false, and ignores the result.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio32251$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio32251 activity;

 		@Override
 		public void onReceive(Context context, Intent intent) {
 			Radio32251.usesAudioCache();
 		}
}
