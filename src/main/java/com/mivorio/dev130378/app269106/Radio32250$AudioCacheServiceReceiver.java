/*
 * Receiver whose onReceive calls only Radio32250.usesAudioCache(), a static switch that returns
 * false, and drops its result.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio32250$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio32250 radio;

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		Radio32250.usesAudioCache();
	}
}
