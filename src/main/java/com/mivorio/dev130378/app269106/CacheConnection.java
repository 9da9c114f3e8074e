/*
 * Binds Audio61564 to its cache service: on connect it casts the binder to ServiceBinder, stores
 * the service, sets cacheServiceBound and switches the service to Audio61564_cache.dat before
 * calling access$4800; on disconnect it clears the flag and calls access$7800 and access$4800.
 */
package com.mivorio.dev130378.app269106;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
	final Audio61564 audio;

	CacheConnection(Audio61564 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		this.audio.cacheServiceBound = true;
		this.audio.cacheService.switchCache("Audio61564_cache.dat");
		Audio61564.access$4800();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.audio.cacheServiceBound = false;
		Audio61564.access$7800(this.audio);
		Audio61564.access$4800();
	}
}
