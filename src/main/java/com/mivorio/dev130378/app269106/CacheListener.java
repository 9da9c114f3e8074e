package com.mivorio.dev130378.app269106;

/**
 * Told when the state of a cache entry changes.
 */
public interface CacheListener {
	/**
	 * Receives the entry's URI and its new state.
	 */
	public void onStatusChanged(String uri, CacheState status);
}
