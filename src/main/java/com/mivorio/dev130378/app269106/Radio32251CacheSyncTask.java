/*
 * Reconciles the cache service's index with the Radio32251 playlist in the background, and redraws
 * the list if any entry changed. For each playlist item with a cache entry, it resets the
 * downloaded mark when caching is disabled or the activity no longer finds the file, and it starts
 * downloads for queued entries. When the bound player runs this very playlist, it also turns
 * leftover PLAYING or STREAMING marks into STOPPED and gives the current item the player's state.
 * The boolean result drives notifyDataSetChanged in onPostExecute. The radio field has to be set
 * before execute, since it is used unchecked.
 */
package com.mivorio.dev130378.app269106;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Task that synchronizes the cache index with the playlist. 
 */
final class Radio32251CacheSyncTask extends AsyncTask
{
 
	/**
	 * Parent activity.
	 */
	Radio32251 radio = null;
	
	@Override
	protected final Object doInBackground(Object[] params)
	{
		// Turns true on any change made through the cache service; it is returned as the task
		// result and triggers the list redraw.
		boolean dirty = false;
		// Missing playlist or cache service: no work is done and false is returned.
		if (radio.playlist != null && radio.audioCacheService != null) {

			// pull in settings
			boolean cacheEnabled = Settings.isCacheEnabled();
			boolean queueEnabled = Settings.isQueueEnabled();

            // With no player bound, only the cached-file check is made; queue handling and
            // playback marks wait for a player.
            if (radio.audioService != null) {

                // get item being played (if any)
                boolean playing = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem currentItem;
                if (playing) {
                    currentItem = radio.audioService.getCurrentItem();
                } else {
                    // If a different playlist is playing, current never matters: both tests that
                    // use it also check playing, so all PLAYING and STREAMING entries are set to
                    // STOPPED.
                    currentItem = AudioItem.empty();
                }
            
                // cycle through each item
                int itemCount = radio.playlist.size();
                // Checking isCancelled per item lets a cancel end the walk early, keeping changes
                // made to earlier items.
                for (int i=0; i < itemCount && !isCancelled(); ++i) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String itemUrl = item.getUri();
                        boolean current = item.isSameItem(currentItem);
                    
                        if (radio.audioCacheService.contains(itemUrl)) {
                            CacheItem ci = radio.audioCacheService.getItem(itemUrl);

                            // remove item from cache?
                            if (ci.isCached()) {
                                // A cached entry is uncached when caching is switched off, or when
                                // its file is missing.
                                boolean remove = (!cacheEnabled || !radio.isCached(itemUrl));
                                if (remove) {
                                    radio.audioCacheService.setDownloaded(itemUrl, false);
                                    dirty = true;
                                }
                            }
                        
                            // check cache state
                            CacheState cs = ci.getState();
                            // Downloads start only while the queue setting is enabled; live
                            // streams and items that are not cacheable remain QUEUED here.
                            if (queueEnabled && cs == CacheState.QUEUED) {
                            
                                if (item.isCacheable() && !item.getSource().isLiveStream()) {
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            
                            } else if (cs == CacheState.PLAYING || cs == CacheState.STREAMING) {
                            
                                // no longer playing this item?
                                if (!playing || !current) {
                                    radio.audioCacheService.setStatus(itemUrl, CacheState.STOPPED);
                                    dirty = true;
                                }
                            }
                        }
                    
                        // mark the current item with the playback state
                        if (playing && current) {
                            // Runs whether or not the cache index holds the URL, so the current
                            // item is marked in any case; if the player is neither playing nor
                            // paused, nothing is set.
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(itemUrl, CacheState.STREAMING);
                                    dirty = true;
                                } else {
                                    radio.audioCacheService.setStatus(itemUrl, CacheState.PLAYING);
                                    dirty = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(itemUrl, CacheState.PAUSED);
                                dirty = true;
                            }
                        }
                    }
                }

            } else {

                // no player bound - only check which items stay cached
                int itemCount = radio.playlist.size();
                for (int i=0; i < itemCount && !isCancelled(); ++i) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String itemUrl = item.getUri();
                        if (radio.audioCacheService.contains(itemUrl)) {
                            CacheItem ci = radio.audioCacheService.getItem(itemUrl);
                            if (ci.isCached()) {
                                boolean remove = (!cacheEnabled || !radio.isCached(itemUrl));
                                if (remove) {
                                    radio.audioCacheService.setDownloaded(itemUrl, false);
                                    dirty = true;
                                }
                            }
                        }
                    }
                }
            }
        }

		// Never null, so onPostExecute can unbox it directly.
		return new Boolean(dirty);
	}
	
	/**
	 * A cancelled run triggers no redraw, even if entries had already been changed.
	 */
	@Override
 	protected final void onCancelled()
	{
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		// did we finish and modify the list?
		Boolean dirty = (Boolean)result;
		// AsyncTask normally routes a cancelled task to onCancelled instead; this check still
		// stops a redraw after cancellation.
		if (!isCancelled() && dirty) {

			// refresh the whole list
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			// No adapter yet means no redraw.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}		
		}
	}
	
}
