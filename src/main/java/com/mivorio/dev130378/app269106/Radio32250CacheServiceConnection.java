/*
 * Links the activity to the audio cache service. On connect it stores the service, sets
 * serviceReady and switches the service to this screen's own cache file. On disconnect only
 * serviceReady is cleared.
 */
package com.mivorio.dev130378.app269106;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio32250CacheServiceConnection implements ServiceConnection {
	final Radio32250 radio;

	Radio32250CacheServiceConnection(final Radio32250 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder binder) {
		this.radio.audioCacheService = (AudioCacheService) ((com.mivorio.dev130378.app269106.ServiceBinder) binder)
				.getService();
		this.radio.serviceReady = true;
		this.radio.audioCacheService
				.switchCache("Radio32250_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		this.radio.serviceReady = false;
	}
}
