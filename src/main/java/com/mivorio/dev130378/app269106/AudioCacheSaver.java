/*
 * IntentService job that writes the parceled cache map from the intent into the app-private file
 * named by the FILENAME extra through AudioCacheMap.write, then broadcasts an action ending in
 * SAVED or ERROR that carries the same file name.
 */
package com.mivorio.dev130378.app269106;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the audio cache map (extra AUDIO_CACHE) to the app's private file named by FILENAME, and
 * broadcasts SAVED or ERROR with that file name.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String file = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.FILENAME");
		AudioCacheMap cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev130378.app269106.extra.AUDIO_CACHE");
		String result = "SAVED";
		DataOutputStream out = null;
		try {
			// MODE_PRIVATE truncates an existing file, so its old contents are gone as soon as
			// this open succeeds.
			out = new DataOutputStream(new BufferedOutputStream(openFileOutput(file, MODE_PRIVATE)));
			cache.write(out);
		} catch (IOException e) {
			result = "ERROR";
		} finally {
			if (out != null) {
				try {
					// Closing flushes the buffered stream, so a failure here can mean the data
					// never reached the file, hence ERROR.
					out.close();
				} catch (IOException e) {
					result = "ERROR";
				}
			}
		}
		Intent broadcast = new Intent("com.mivorio.dev130378.app269106.AudioCacheSaver.broadcast." + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev130378.app269106.extra.FILENAME", file);
		sendBroadcast(broadcast);
	}
}
