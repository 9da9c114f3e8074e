/*
 * Runs a background pass over the screen's playlist that brings the cache service's per-track
 * records in line with what is on disk and with current playback. doInBackground returns a Boolean
 * change flag, and onPostExecute uses it to decide whether to call notifyDataSetChanged on the
 * list adapter. With the audio service bound, the pass also resets stale playing states and marks
 * the current track. Without it, only the downloaded flags are checked.
 */
package com.mivorio.dev130378.app269106;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio52971CacheSyncTask extends AsyncTask {
    /**
     * This class never assigns this field, so it must be set before execute(); doInBackground
     * dereferences it right away.
     */
    Radio52971 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // Without a playlist or a bound cache service there is nothing to reconcile, so the result
        // is false.
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            boolean protectionEnabled = Settings.isCacheEnabled();
            boolean autoDownload = Settings.isQueueEnabled();
            if (this.radio.audioService != null) {
                boolean isCurrentPlaylist = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
                // When the screen shows a playlist other than the one being played, an empty item
                // is used, so isSameItem matches no entry.
                AudioItem currentItem = isCurrentPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.radio.playlist.size();
                changed = false;
                // isCancelled is checked before each item, so cancel() ends the pass early and
                // keeps whatever changes were already made.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = this.radio.playlist.getItem(i);
                    if (audioItem != null) {
                        String url = audioItem.getUri();
                        boolean isCurrentItem = audioItem.isSameItem(currentItem);
                        if (this.radio.audioCacheService.contains(url)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(url);
                            // With the setting off, every cached entry loses its downloaded mark.
                            // With it on, only entries whose file isCachedFile no longer confirms
                            // are reset. Example: setting on, two cached entries, one file
                            // missing: only that one is reset and changed becomes true.
                            if (cacheItem.isCached() && (!protectionEnabled || !this.radio.isCachedFile(url))) {
                                this.radio.audioCacheService.setDownloaded(url, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // Queued entries are requested again only for cacheable items that are
                            // not live streams, and this does not set changed.
                            if (autoDownload && state == CacheState.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                                    this.radio.audioCacheService.download(audioItem.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                // A PLAYING or STREAMING status left on any entry other than the
                                // current track of the playing playlist is reset to STOPPED.
                                this.radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current track's status is rewritten on every pass and changed is set
                        // each time, so while playing or paused this branch alone forces a list
                        // refresh.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                int count = this.radio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = this.radio.playlist.getItem(i);
                    if (audioItem != null) {
                        String url = audioItem.getUri();
                        if (this.radio.audioCacheService.contains(url) && this.radio.audioCacheService.getItem(url).isCached() && (!protectionEnabled || !this.radio.isCachedFile(url))) {
                            this.radio.audioCacheService.setDownloaded(url, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean) obj;
        // Cancelled runs, and runs that changed nothing, leave the list untouched.
        if (!isCancelled() && result) {
            BaseAdapter baseAdapter = (BaseAdapter) this.radio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
