/*
 * Binds the radio screen to the audio cache service. On connect, it switches the service to this
 * screen's own cache file, so cache records read afterwards belong to this screen. Disconnect
 * clears the connected flag.
 */
package com.mivorio.dev130378.app269106;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio52972CacheServiceConnection implements ServiceConnection {
    final Radio52972 radio;

    Radio52972CacheServiceConnection(Radio52972 radio52972) {
        this.radio = radio52972;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.radio.cacheServiceConnected = true;
        this.radio.audioCacheService.switchCache("Radio52972_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.cacheServiceConnected = false;
        // The pending cache slot is cleared on disconnect; the service reference itself stays set.
        this.radio.pendingAction = null;
    }
}
