/*
 * Hands the bound cache service to Radio32245, sets playingFlag, and switches the service to the
 * Radio32245_cache.dat cache on every connect. A disconnect clears playingFlag and drops
 * listController.
 */
package com.mivorio.dev130378.app269106;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio32245CacheServiceConnection implements ServiceConnection
{
	final Radio32245 radio;

	Radio32245CacheServiceConnection(final Radio32245 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName componentname, final IBinder ibinder)
	{
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
		radio.playingFlag = true;
		radio.audioCacheService.switchCache("Radio32245_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName componentname)
	{
		radio.playingFlag = false;
		radio.listController = null;
	}
}
