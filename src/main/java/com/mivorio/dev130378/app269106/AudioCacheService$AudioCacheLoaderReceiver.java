/*
 * Listens for the loader's LOADED, CANCELLED and ERROR broadcasts and applies them to fields
 * shared with AudioCacheService. A result is accepted only when its FILENAME extra equals
 * service.loadingFile, so results for a load that was superseded or never started here are
 * ignored. An accepted LOADED result replaces service.cache with the parcelled map and records
 * loadedFile. Every accepted result is re-broadcast by the service and ends the loading state.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev130378.app269106.AudioCacheLoader.broadcast.LOADED".equals(action))
		{
			String file = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.FILENAME");
			String current = this.service.loadingFile;
			// loadingFile is null only before onCreate empties it, and an intent without FILENAME
			// never matches, since an empty loadingFile does not equal null.
			if ((current != null) && (current.equals(file)))
			{
				this.service.loadedFile = file;
				this.service.cache = ((AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev130378.app269106.extra.AUDIO_CACHE"));
				// Clears a switch that asked for this same file, so the saver receiver won't start
				// loading it again after its next save.
				if (file.equals(this.service.pendingFile)) {
					this.service.pendingFile = "";
				}
                // The old map held the listener, so the replacement gets its own
                // CacheChangeListener, as onCreate gives the initial map.
                this.service.cache.setListener(new CacheChangeListener(this.service));
                this.service.broadcastLoaded(file);
                this.service.loading = false;
				this.service.loadingFile = "";
			}
		}
		else if ("com.mivorio.dev130378.app269106.AudioCacheLoader.broadcast.CANCELLED".equals(action))
		{
			String file = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.FILENAME");
			String current = this.service.loadingFile;
			if ((current != null) && (current.equals(file)))
			{
				this.service.broadcastCancelled(file);
				this.service.loading = false;
				this.service.loadingFile = "";
			}
		}
		else if ("com.mivorio.dev130378.app269106.AudioCacheLoader.broadcast.ERROR".equals(action))
		{
			String file = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.FILENAME");
			String current = this.service.loadingFile;
			if ((current != null) && (current.equals(file)))
			{
				this.service.broadcastError();
				this.service.loading = false;
				this.service.loadingFile = "";
			}
		}
	}
}
