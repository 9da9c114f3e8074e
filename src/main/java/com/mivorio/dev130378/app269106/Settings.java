package com.mivorio.dev130378.app269106;

import android.os.Environment;

/**
 * Cache settings (also called CacheSettings in the screens' files).
 */
final class Settings {
	private Settings() {
	}

	/**
	 * The cache folder lives on external storage, so downloads and deletes need it mounted.
	 */
	static boolean isStorageWritable() {
		// Read-only storage reports MEDIA_MOUNTED_READ_ONLY, so it counts as not writable.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Whether cached files are kept; when off, the cache tasks mark every entry not cached.
	 */
	static boolean isCacheEnabled() {
		// Always true, so the refresh pass always consults isCachedFile before clearing a flag.
		return true;
	}

	/**
	 * Whether the cache tasks start the downloads of queued entries.
	 */
	static boolean isQueueEnabled() {
		// Always true, so queued cacheable entries that are not live streams are always
		// downloaded.
		return true;
	}
}
