package com.mivorio.dev130378.app269106;

/**
 * Passes cache state changes on to the cache service, which broadcasts them.
 */
final class CacheChangeListener implements CacheListener {
	private final AudioCacheService service;

	public CacheChangeListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String uri, CacheState status) {
		// Forwards the entry's URI and new state unchanged.
		service.broadcastCacheChange(uri, status);
	}
}
