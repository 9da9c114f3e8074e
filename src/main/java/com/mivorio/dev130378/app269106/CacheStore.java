package com.mivorio.dev130378.app269106;

/**
 * A map of audio URIs to their cache entries: where each file lands, whether it is downloaded,
 * and its state.
 */
public interface CacheStore {
	public CacheItem getItem(String uri);
	public boolean contains(String uri);
	/**
	 * Whether the file for this URI has been downloaded.
	 */
	public boolean isCached(String uri);
	public String generateFilePath(String uri);
	public String getCacheName(String uri);
	public String getFilePath(String uri);
	public String getCacheDirPath();
	public CacheState getStatus(String uri);
	public void setListener(CacheListener listener);
	public void setProgress(String uri, int progress);
	/**
	 * Sets progress and state in one call.
	 */
	public void setProgressStatus(String uri, int progress, CacheState status);
	public void setStatus(String uri, CacheState status);
	public void setFilePath(String uri, String filePath);
	/**
	 * Marks whether the URI's file is fully in the cache.
	 */
	public void setDownloaded(String uri, boolean downloaded);
}
