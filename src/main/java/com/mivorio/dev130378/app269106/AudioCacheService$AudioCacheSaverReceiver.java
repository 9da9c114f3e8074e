/*
 * Finishes a save run by AudioCacheSaver and, when a cache switch is waiting, starts the next
 * load. A SAVED, CANCELLED or ERROR broadcast is accepted only when its FILENAME matches
 * service.savingFile; the service then re-broadcasts it and resets the saving state. Each of the
 * three outcomes then checks pendingFile, so a switch requested through switchCache goes ahead
 * even when the save fails or is cancelled.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		String file;
		if ("com.mivorio.dev130378.app269106.AudioCacheSaver.broadcast.SAVED".equals(action))
		{
			file = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.FILENAME");
			String current = this.service.savingFile;
			if ((current != null) && (current.equals(file)))
			{
				this.service.broadcastSaved(file);
				this.service.saving = false;
				this.service.savingFile = "";
				// Example: with loadedFile "a.dat", switchCache("b.dat") set pendingFile to
				// "b.dat" and saved "a.dat"; that save's SAVED result lands here and loads
				// "b.dat". savingFile is emptied first so a later save of the same file is not
				// refused.
				if ((this.service.pendingFile != null) && (this.service.pendingFile.length() > 0))
				{
					this.service.startLoad(this.service.pendingFile);
					this.service.pendingFile = "";
				}
			}
		}
		else if ("com.mivorio.dev130378.app269106.AudioCacheSaver.broadcast.CANCELLED".equals(action))
		{
			file = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.FILENAME");
			String current = this.service.savingFile;
			if ((current != null) && (current.equals(file)))
			{
				this.service.broadcastCancelled(file);
				this.service.saving = false;
				this.service.savingFile = "";
				if ((this.service.pendingFile != null) && (this.service.pendingFile.length() > 0))
				{
					this.service.startLoad(this.service.pendingFile);
					this.service.pendingFile = "";
				}
			}
		}
		else if ("com.mivorio.dev130378.app269106.AudioCacheSaver.broadcast.ERROR".equals(action))
		{
			file = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.FILENAME");
			String current = this.service.savingFile;
			if ((current != null) && (current.equals(file)))
			{
				this.service.broadcastError();
				this.service.saving = false;
				this.service.savingFile = "";
				if ((this.service.pendingFile != null) && (this.service.pendingFile.length() > 0))
				{
					this.service.startLoad(this.service.pendingFile);
					this.service.pendingFile = "";
				}
			}
		}
	}
}
