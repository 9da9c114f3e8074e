/*
 * Reconciles the cache entries of the activity's playlist with the settings and with current
 * playback on a background thread, then refreshes the list on the UI thread. doInBackground reads
 * the playlist, cache service and audio service fields shared with the activity, and returns a
 * Boolean saying whether any state was written. onPostExecute notifies the list adapter only for a
 * true, uncancelled result. The audio field has no constructor and must be assigned before
 * execute.
 */
package com.mivorio.dev130378.app269106;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * An async task that updates the cache states of the playlist items and refreshes the
 * playlist adapter when any of them changed
 */
final class CacheStateUpdateTask extends AsyncTask<Object, Void, Object> {
    /**
     * The calling audio activity
     */
    Audio61566 audio;

    /**
     * Perform asynchronous updates
     *
     * @param args Call parameters
     * @return Returns true if cached states have been updated
     */
    @Override
    protected Object doInBackground(Object[] args) {
        boolean changed = false;

        // With no playlist or no cache service the task returns false and the list is left alone.
        if (audio.playlist != null && audio.cacheService != null) {
            boolean flashCacheOnly = Settings.isCacheEnabled();
            boolean autoCache = Settings.isQueueEnabled();

            // With the audio service connected the loop also syncs playing states; without it only
            // the downloaded flags are cleared.
            if (audio.audioService != null) {
                boolean isCurrentPlaylist = audio.playlist.isSameAs(audio.audioService.getPlaylist());
                // For a playlist other than the service's, AudioItem.empty() is compared instead,
                // and the later checks also require isCurrentPlaylist, so no item is treated as
                // current.
                AudioItem currentItem = isCurrentPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();

                int count = audio.playlist.size();
                // isCancelled is checked per item, so a cancel stops the walk early but keeps the
                // changes already made.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String itemId = item.getUri();
                        boolean isCurrentFlag = item.isSameItem(currentItem);

                        if (audio.cacheService.contains(itemId)) {
                            CacheItem cacheItem = audio.cacheService.getItem(itemId);
                            // A cached entry loses its downloaded flag unless the cache setting is
                            // on and the activity reports it as a flash cache item; e.g. with the
                            // setting off, every cached entry is cleared.
                            if (cacheItem.isCached() && !(flashCacheOnly && audio.isFlashCacheItem(itemId))) {
                                audio.cacheService.setDownloaded(itemId, false);
                                changed = true;
                            }

                            CacheState cacheState = cacheItem.getState();
                            // Auto cache starts downloads only for queued, cacheable, non-live
                            // items and does not set the changed flag.
                            if (autoCache && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLiveStream()) {
                                    audio.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                                    && (!isCurrentPlaylist || !isCurrentFlag)) {
                                // A PLAYING or STREAMING entry that is not the service's current
                                // item is reset to STOPPED.
                                audio.cacheService.setStatus(itemId, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // This runs even when the cache has no entry for the item. Playing while
                        // streaming gives STREAMING, playing alone gives PLAYING, paused gives
                        // PAUSED, and anything else leaves the state as it is. Each write sets
                        // changed, so the adapter refreshes on every run while the current item
                        // plays or is paused.
                        if (isCurrentPlaylist && isCurrentFlag) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.cacheService.setStatus(itemId, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    audio.cacheService.setStatus(itemId, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.cacheService.setStatus(itemId, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                int count = audio.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String itemId = item.getUri();

                        if (audio.cacheService.contains(itemId)) {
                            CacheItem cacheItem = audio.cacheService.getItem(itemId);
                            if (cacheItem.isCached() && !(flashCacheOnly && audio.isFlashCacheItem(itemId))) {
                                audio.cacheService.setDownloaded(itemId, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        return new Boolean(changed);
    }

    /**
     * Nothing to do when canceled
     */
    @Override
    protected void onCancelled() {
    }

    /**
     * Refresh the playlist adapter when any cache state changed
     *
     * @param result True if any cache state changed
     */
    @Override
    protected void onPostExecute(Object result) {
        Boolean hasStateChanged = (Boolean) result;

        if (!isCancelled()) {
            if (hasStateChanged) {
                BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
                if (adapter != null) {
                    // Redraws the rows so the new cache states show.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
