package com.mivorio.dev130378.app269106;

/**
 * States of an entry in the audio cache: its download progress, or how the player uses it.
 */
public enum CacheState {
	NONE,
	READY,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	CANCELLED,
	ERROR,
	/**
	 * PLAYING through STOPPED follow the player, not the download.
	 */
	PLAYING,
	STREAMING,
	PAUSED,
	STOPPED
}
