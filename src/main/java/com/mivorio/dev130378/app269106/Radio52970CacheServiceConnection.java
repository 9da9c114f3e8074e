/*
 * Stores the bound cache service on the Radio52970 activity, sets audioServiceConnected, and
 * points the service at the index file named after this activity. Disconnection clears that flag
 * and also drops pendingTask.
 */
package com.mivorio.dev130378.app269106;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the cache service.
 */
final class Radio52970CacheServiceConnection implements ServiceConnection {

    final Radio52970 radio;
    
    Radio52970CacheServiceConnection(Radio52970 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        radio.audioCacheService = (AudioCacheService)binder.getService();
        radio.audioServiceConnected = true;
        radio.audioCacheService.switchCache("Radio52970_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.audioServiceConnected = false;
        // pendingTask is reset only here, not on connect.
        radio.pendingTask = null;
    }
    
}
