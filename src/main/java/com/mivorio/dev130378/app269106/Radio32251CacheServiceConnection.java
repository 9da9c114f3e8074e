/*
 * Stores the bound cache service on the Radio32251 activity, sets bindingPending, and points the
 * service at the index file named after this activity. Disconnection only clears bindingPending,
 * and the service reference stays set.
 */
package com.mivorio.dev130378.app269106;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the cache service.
 */
final class Radio32251CacheServiceConnection implements ServiceConnection {

    final Radio32251 radio;
    
    Radio32251CacheServiceConnection(Radio32251 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        radio.audioCacheService = (AudioCacheService)binder.getService();
        radio.bindingPending = true;
        radio.audioCacheService.switchCache("Radio32251_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.bindingPending = false;
    }
    
}
