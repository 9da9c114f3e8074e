package com.mivorio.dev130378.app269106;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the audio cache map from the app's private file named by FILENAME and broadcasts LOADED
 * with the map (an empty one while no cache file exists yet), or ERROR.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String file = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.FILENAME");
		AudioCacheMap cache = null;
		// A missing file is not an error: an empty map is sent out as LOADED.
		if (!getFileStreamPath(file).exists()) {
			cache = new AudioCacheMap();
		} else {
			DataInputStream in = null;
			try {
				in = new DataInputStream(new BufferedInputStream(openFileInput(file)));
				cache = AudioCacheMap.read(in);
			} catch (IOException e) {
				// A read failure leaves cache null, which makes the broadcast ERROR with no map
				// attached.
				cache = null;
			} catch (IllegalArgumentException e) {
				// an unknown state name
				cache = null;
			} finally {
				if (in != null) {
					try {
						// A failed close is ignored, and a map that was already read is still sent
						// as LOADED.
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
		// The file name goes out on both outcomes, so receivers can tell which cache the result
		// belongs to.
		Intent broadcast = new Intent("com.mivorio.dev130378.app269106.AudioCacheLoader.broadcast." + (cache != null ? "LOADED" : "ERROR"));
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev130378.app269106.extra.FILENAME", file);
		if (cache != null) {
			broadcast.putExtra("com.mivorio.dev130378.app269106.extra.AUDIO_CACHE", cache);
		}
		sendBroadcast(broadcast);
	}
}
