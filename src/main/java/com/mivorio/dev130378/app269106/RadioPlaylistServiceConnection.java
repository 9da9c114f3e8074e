/*
 * Stores the bound audio cache service in Radio32244, sets playerViewInited, and switches the
 * cache to Radio32244_cache.dat. On disconnect it clears that flag and the list refresher.
 */
package com.mivorio.dev130378.app269106;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlaylistServiceConnection implements ServiceConnection {
    final Radio32244 radio;

    RadioPlaylistServiceConnection(Radio32244 radio32244) {
    	radio=radio32244;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.playerViewInited = true;
        radio.audioCacheService.switchCache("Radio32244_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag and the refresher are cleared; audioCacheService keeps its last reference.
        radio.playerViewInited = false;
        Radio32244.clearListRefresher(radio);
    }
}
