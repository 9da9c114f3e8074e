/*
 * Mirrors FileDownloader progress into the service's cache and re-broadcasts it under the
 * AudioCache actions. Each branch acts only for a non-empty FROM_URI the current cache already
 * contains, so downloads for other URIs leave no trace. DOWNLOADING and DOWNLOADED update the
 * status and are forwarded with the target path, DOWNLOADED also marking the item downloaded and
 * passing on the autoplay flag. CANCELLED only sets the status, and ERROR sets it and sends an
 * error broadcast.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		String uri;  String toPath; String fromUri;
		if ("com.mivorio.dev130378.app269106.FileDownloader.broadcast.DOWNLOADING".equals(action))
		{
			uri = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0) && (this.service.cache.contains(uri)))
			{
				toPath = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.TO_PATH");
                this.service.cache.setStatus(uri, CacheState.DOWNLOADING);
                this.service.broadcastDownloading(uri, toPath);
			}
		}
		// This starts a new if chain rather than continuing the one above, but an action equals at
		// most one of these strings, so at most one branch runs.
		if ("com.mivorio.dev130378.app269106.FileDownloader.broadcast.DOWNLOADED".equals(action))
		{
			fromUri = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (this.service.cache.contains(fromUri)))
			{
				toPath = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.TO_PATH");
                this.service.cache.setDownloaded(fromUri, true);
                this.service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev130378.app269106.extra.AUTOPLAY", false);
				this.service.broadcastDownloaded(fromUri, toPath, autoplay);
			}
		}
		else if ("com.mivorio.dev130378.app269106.FileDownloader.broadcast.CANCELLED".equals(action))
		{
			uri = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0) && (this.service.cache.contains(uri)))
			{
                this.service.cache.setStatus(uri, CacheState.CANCELLED);
			}
		}
		else if ("com.mivorio.dev130378.app269106.FileDownloader.broadcast.ERROR".equals(action))
		{
			uri = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0) && (this.service.cache.contains(uri)))
			{
                this.service.cache.setStatus(uri, CacheState.ERROR);
				String errorMsg = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.ERROR_MESSAGE");
				// A non-empty message is forwarded through broadcastErrorFile, which places it in
				// the FILE extra; otherwise a bare error with an empty FILE goes out.
				if ((errorMsg != null) && (errorMsg.length() > 0))
				{
					this.service.broadcastErrorFile(errorMsg);
				}
				else
				{
					this.service.broadcastError();
				}
			}
		}
	}
}
