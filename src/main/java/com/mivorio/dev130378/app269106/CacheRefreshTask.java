/*
 * Background pass that brings the cache service's per-URL records in line with the playlist and
 * the player, and redraws the list only if a record changed. It clears stale cached marks,
 * restarts queued downloads when queueing is on, and resets PLAYING or STREAMING marks left on
 * other items to STOPPED. If this playlist is the one loaded, the player's current item is then
 * marked STREAMING, PLAYING or PAUSED. Without a player only cached marks are checked, and with no
 * playlist or cache service nothing happens.
 */
package com.mivorio.dev130378.app269106;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

//Referenced classes of package com.mivorio.dev130378.app269106:
//			Radio32244, Settings

final class CacheRefreshTask extends AsyncTask
{
	/**
	 * doInBackground reads this without a null check, so it must be assigned before the task
	 * executes.
	 */
	Radio32244 radio;

	CacheRefreshTask()
	{
	}

	@Override
	protected final Object doInBackground(final Object params[])
	{
		boolean changed;
		if(radio.playlist != null && radio.audioCacheService != null)
		{
			boolean cacheEnabled = Settings.isCacheEnabled();
			boolean queueEnabled = Settings.isQueueEnabled();
			if(radio.audioService != null)
			{
				boolean isCurrentPlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
				AudioItem currentItem;
				if(isCurrentPlaylist)
					currentItem = radio.audioService.getCurrentItem();
				else
					currentItem = AudioItem.empty();
				int count = radio.playlist.size();
				changed = false;
				// isCancelled is checked per item, so a cancel stops the scan partway and keeps
				// whatever was already changed.
				for(int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem audioItem = radio.playlist.getItem(i);
					if(audioItem == null)
						continue;
					String url = audioItem.getUri();
					boolean isCurrentItem = audioItem.isSameItem(currentItem);
					if(radio.audioCacheService.contains(url))
					{
						CacheItem cacheitem = radio.audioCacheService.getItem(url);
						if(cacheitem.isCached())
						{
							// A cached mark stays only while caching is enabled and
							// Radio32244.isCached still confirms the URL.
							boolean keepCachedMark = cacheEnabled && Radio32244.isCached(radio, url);
							if(!keepCachedMark)
							{
								radio.audioCacheService.setDownloaded(url, false);
								changed = true;
							}
						}
						CacheState cachestate = cacheitem.getState();
						if(queueEnabled && cachestate == CacheState.QUEUED)
						{
							if(audioItem.isCacheable() && !audioItem.getSource().isLiveStream())
								radio.audioCacheService.download(audioItem.getUri(), false, false);
						} else
						if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem))
						{
							radio.audioCacheService.setStatus(url, CacheState.STOPPED);
							changed = true;
						}
					}
					// Applied even when the URL has no cache record; a player that is neither
					// playing nor paused leaves the mark as it is.
					if(isCurrentPlaylist && isCurrentItem)
					{
						if(radio.audioService.isPlaying())
						{
							if(radio.audioService.isStreaming())
							{
								radio.audioCacheService.setStatus(url, CacheState.STREAMING);
								changed = true;
							} else
							{
								radio.audioCacheService.setStatus(url, CacheState.PLAYING);
								changed = true;
							}
						} else
						if(radio.audioService.isPaused())
						{
							radio.audioCacheService.setStatus(url, CacheState.PAUSED);
							changed = true;
						}
					}
				}
			} else
			{
				int count = radio.playlist.size();
				changed = false;
				for(int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem audioItem = radio.playlist.getItem(i);
					if(audioItem == null)
						continue;
					String url = audioItem.getUri();
					if(radio.audioCacheService.contains(url) && radio.audioCacheService.getItem(url).isCached())
					{
						boolean keepCachedMark = cacheEnabled && Radio32244.isCached(radio, url);
						if(!keepCachedMark)
						{
							radio.audioCacheService.setDownloaded(url, false);
							changed = true;
						}
					}
				}
			}
		} else
		{
			changed = false;
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(final Object obj)
	{
		Boolean result;
		result = (Boolean)obj;
		// A cancelled task, or a pass that changed nothing, skips the redraw.
		if(isCancelled() || !result.booleanValue())
			return;

		BaseAdapter listadapter = (BaseAdapter)radio.getListAdapter();
		if(listadapter != null)
			listadapter.notifyDataSetChanged();
	}
}
