package com.mivorio.dev130378.app269106;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Radio52971 and loads its saved cache file as soon as it connects.
 */
final class AudioCacheConnection implements ServiceConnection {
    final Radio52971 radio;

    AudioCacheConnection(Radio52971 radio52971) {
        this.radio = radio52971;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService. Any other kind fails
        // with ClassCastException.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.radio.serviceBound = true;
        // This runs on every connect, so each reconnection switches the service to this cache file
        // again.
        this.radio.audioCacheService.switchCache("Radio52971_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.serviceBound = false;
        // A lost connection also drops pendingTask.
        this.radio.pendingTask = null;
    }
}
