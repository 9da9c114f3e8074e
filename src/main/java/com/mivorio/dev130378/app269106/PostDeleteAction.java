/*
 * Called with the result of a cache file delete. On success it marks the uri as not downloaded and
 * READY and broadcasts the delete; on failure it broadcasts an error naming the path.
 */
package com.mivorio.dev130378.app269106;

/**
 * Finishes a cache delete once FileDeleteTask has removed the file.
 */
final class PostDeleteAction implements DeleteCallback {
	private final AudioCacheService service;
	private final String uri;
	private final String path;

	public PostDeleteAction(AudioCacheService service, String uri, String path) {
		this.service = service;
		this.uri = uri;
		this.path = path;
	}

	@Override
	public void onDeleted(boolean result) {
		if (result) {
			service.setDownloaded(uri, false);
			service.setStatus(uri, CacheState.READY);
			service.broadcastDeleted(uri, path);
		} else {
			service.broadcastErrorMessage(uri, service.getString(R.string.cache_delete_failed, path));
		}
	}
}
