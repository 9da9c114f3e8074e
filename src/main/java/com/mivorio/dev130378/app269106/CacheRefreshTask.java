package com.mivorio.dev130378.app269106;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

//Referenced classes of package com.mivorio.dev130378.app269106:
//			Radio32244, Settings

final class CacheRefreshTask extends AsyncTask
{
	Radio32244 radio;

	CacheRefreshTask()
	{
	}

	/**
	 * Brings cache marks and states in line with the playlist and the player. Returns true only if
	 * something was changed, so the list is refreshed only when needed.
	 */
	@Override
	protected final Object doInBackground(final Object aobj[])
	{
		boolean flag;
		// Without both a playlist and a cache service there is nothing to sync, and the result is
		// false.
		if(radio.playlist != null && radio.audioCacheService != null)
		{
			boolean flag1 = Settings.isCacheEnabled();
			boolean flag2 = Settings.isQueueEnabled();
			if(radio.audioService != null)
			{
				// The current item counts only when the service is playing this same playlist;
				// otherwise an empty item is used, which matches nothing.
				boolean flag3 = radio.playlist.isSameAs(radio.audioService.getPlaylist());
				AudioItem audioitem1;
				if(flag3)
					audioitem1 = radio.audioService.getCurrentItem();
				else
					audioitem1 = AudioItem.empty();
				int k = radio.playlist.size();
				flag = false;
				// The cancel check on each pass lets a long playlist stop early; null entries are
				// skipped.
				for(int l = 0; l < k && !isCancelled(); l++)
				{
					AudioItem audioitem2 = radio.playlist.getItem(l);
					if(audioitem2 == null)
						continue;
					String s1 = audioitem2.getUri();
					boolean flag6 = audioitem2.isSameItem(audioitem1);
					if(radio.audioCacheService.contains(s1))
					{
						CacheItem cacheitem = radio.audioCacheService.getItem(s1);
						if(cacheitem.isCached())
						{
							// A mark survives only when marking is enabled and the radio check for
							// this URL passes; otherwise it is cleared.
							boolean flag4 = flag1 && Radio32244.isCached(radio, s1);
							if(!flag4)
							{
								radio.audioCacheService.setDownloaded(s1, false);
								flag = true;
							}
						}
						CacheState cachestate = cacheitem.getState();
						// With auto-queue on, queued entries are enqueued again unless they are
						// already cached or not cacheable.
						if(flag2 && cachestate == CacheState.QUEUED)
						{
							if(audioitem2.isCacheable() && !audioitem2.getSource().isLiveStream())
								radio.audioCacheService.download(audioitem2.getUri(), false, false);
						} else
						if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag6))
						{
							radio.audioCacheService.setStatus(s1, CacheState.STOPPED);
							flag = true;
						}
					}
					// The current item takes its live state from the service: STREAMING or PLAYING
					// while playing, PAUSED when paused, left as is when stopped.
					if(flag3 && flag6)
					{
						if(radio.audioService.isPlaying())
						{
							if(radio.audioService.isStreaming())
							{
								radio.audioCacheService.setStatus(s1, CacheState.STREAMING);
								flag = true;
							} else
							{
								radio.audioCacheService.setStatus(s1, CacheState.PLAYING);
								flag = true;
							}
						} else
						if(radio.audioService.isPaused())
						{
							radio.audioCacheService.setStatus(s1, CacheState.PAUSED);
							flag = true;
						}
					}
				}
			} else
			{
				// With no audio service bound, only marks are reconciled and no states are
				// touched.
				int i = radio.playlist.size();
				flag = false;
				for(int j = 0; j < i && !isCancelled(); j++)
				{
					AudioItem audioitem = radio.playlist.getItem(j);
					if(audioitem == null)
						continue;
					String s = audioitem.getUri();
					if(radio.audioCacheService.contains(s) && radio.audioCacheService.getItem(s).isCached())
					{
						boolean flag5 = flag1 && Radio32244.isCached(radio, s);
						if(!flag5)
						{
							radio.audioCacheService.setDownloaded(s, false);
							flag = true;
						}
					}
				}
			}
		} else
		{
			flag = false;
		}
		return new Boolean(flag);
	}

	@Override
	protected final void onCancelled()
	{
	}

	/**
	 * A cancelled task or an unchanged result skips the adapter refresh.
	 */
	@Override
	protected final void onPostExecute(final Object obj)
	{
		Boolean boolean1;
		boolean1 = (Boolean)obj;
		if(isCancelled() || !boolean1.booleanValue())
			return;

		BaseAdapter listadapter = (BaseAdapter)radio.getListAdapter();
		if(listadapter != null)
			listadapter.notifyDataSetChanged();
	}
}
