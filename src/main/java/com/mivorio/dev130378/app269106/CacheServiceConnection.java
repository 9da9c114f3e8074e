package com.mivorio.dev130378.app269106;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Cache service connection
 */
final class CacheServiceConnection implements ServiceConnection {
    /**
     * The calling audio activity
     */
    final Audio61566 audio;

    /**
     * Constructor
     *
     * @param audio The calling audio activity
     */
    CacheServiceConnection(Audio61566 audio) {
        this.audio = audio;
    }

    /**
     * Called when the cache service is connected to the calling activity
     *
     * @param componentName The cache service component description
     * @param binder        The binder used to access the service
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService or the cast throws.
        audio.cacheService = (AudioCacheService) ((ServiceBinder)binder).getService();
        audio.cacheServiceBound = true;
        // Switches the cache service to this activity's own cache file name.
        audio.cacheService.switchCache("Audio61566_cache.dat");
    }

    /**
     * Called when the cache service is disconnected from the activity
     *
     * @param componentName The cache service component description
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        audio.cacheServiceBound = false;
        // The update task uses the cache service, so it is stopped once the connection is lost.
        audio.stopCacheUpdateTask();
    }
}
