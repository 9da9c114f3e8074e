package com.mivorio.dev130378.app269106;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache states of the playlist entries into line with the service and returns whether
 * the list has to be redrawn.
 */
final class Radio32248CacheRefreshTask extends AsyncTask {
	/**
	 * radio is not set by a constructor. It must be assigned before execute, or doInBackground
	 * throws a NullPointerException.
	 */
	Radio32248 radio;

	@Override
	protected final Object doInBackground(final Object[] params) {
		boolean needsNotification = false;
		// With no playlist or no cache service nothing is changed and false is returned.
		if (this.radio.playlist != null && this.radio.audioCacheService != null) {
			// Both settings are read once per run, so a change made during the loop applies only
			// on the next run.
			final boolean clearOld = Settings.isCacheEnabled();
			final boolean removeQueued = Settings.isQueueEnabled();
			if (this.radio.audioService != null) {
				// The current item counts only when the service is playing this same playlist;
				// otherwise a placeholder from AudioItem.empty() is compared.
				final boolean servicePlaying = this.radio.playlist
						.isSameAs(this.radio.audioService.getPlaylist());
				AudioItem currentItem;
				if (servicePlaying) {
					currentItem = this.radio.audioService.getCurrentItem();
				} else {
					currentItem = AudioItem.empty();
				}
				// count is taken once before the loop. Null entries are skipped without changing
				// needsNotification.
				final int count = this.radio.playlist.size();
				// The cancel check runs on every entry, so a cancelled task ends partway through.
				for (int i = 0; i < count && !isCancelled(); i++) {
					final AudioItem ai = this.radio.playlist.getItem(i);
					if (ai != null) {
						final String url = ai.getUri();
						final boolean isSelected = ai.isSameItem(currentItem);
						CacheItem item;
						if (this.radio.audioCacheService.contains(url)) {
							item = this.radio.audioCacheService.getItem(url);
							// When clearOld is set and isCached(url) is true, the
							// downloaded flag is left alone.
							if (item.isCached() && !(clearOld
									&& this.radio.isCached(url))) {
								this.radio.audioCacheService.setDownloaded(url,
										false);
								// Set the flag so we rebuild the view.
								needsNotification = true;
							}

							final CacheState curState = item.getState();
							// Queued entries are handed to download only when removeQueued is set
							// and the item passes both of its own checks.
							if (removeQueued && curState == CacheState.QUEUED) {
								// Live streams and non-cacheable items stay QUEUED. Only the rest
								// are handed to download.
								if (ai.isCacheable() && !ai.getSource().isLiveStream()) {
									this.radio.audioCacheService.download(
											ai.getUri(), false, false);
								}
							} else if (curState == CacheState.PLAYING
									|| curState == CacheState.STREAMING) {
								// Only reset if not playing this one
								if (!servicePlaying || !isSelected) {
									// The selected item on the service's own playlist is never
									// reset here. The block below sets its state instead.
									this.radio.audioCacheService.setStatus(url,
											CacheState.STOPPED);
									// Set the flag so we rebuild the
									// view.
									needsNotification = true;
								}
							}
						}
						// This runs whether or not the url is cached, so the selected track always
						// gets its live state: streaming or playing, or paused.
						if (servicePlaying && isSelected) {
							// A service that is neither playing nor paused leaves the selected
							// item's stored state as it was.
							if (this.radio.audioService.isPlaying()) {
								if (this.radio.audioService.isStreaming()) {
									this.radio.audioCacheService.setStatus(url,
											CacheState.STREAMING);
									// Set the flag so
									// we
									// rebuild the view.
									needsNotification = true;
								} else {
									// needsNotification is set even when the stored state already
									// matched. So while the selected item plays or is paused,
									// every run refreshes the list.
									this.radio.audioCacheService.setStatus(url,
											CacheState.PLAYING);
									// Set the flag so
									// we
									// rebuild the view.
									needsNotification = true;
								}
							} else if (this.radio.audioService.isPaused()) {
								this.radio.audioCacheService.setStatus(url,
										CacheState.PAUSED);
								// Set the flag so we rebuild the
								// view.
								needsNotification = true;
							}
						}
					}
				}
			} else {
				// Without an audio service only the downloaded flags are cleared, and playback
				// states stay as they are.
				final int count = this.radio.playlist.size();
				for (int i = 0; i < count && !isCancelled(); i++) {
					final AudioItem ai = this.radio.playlist.getItem(i);
					if (ai != null) {
						final String url = ai.getUri();
						if (this.radio.audioCacheService.contains(url)) {
							final CacheItem item = this.radio.audioCacheService
									.getItem(url);
							if (item.isCached() && !(clearOld
									&& this.radio.isCached(url))) {
								this.radio.audioCacheService.setDownloaded(url,
										false);
								// Set the flag so we rebuild the view.
								needsNotification = true;
							}
						}
					}
				}
			}
		}
		// The boxed result is never null, so the cast and unboxing in onPostExecute always hold.
		return new Boolean(needsNotification);
	}

	/**
	 * Nothing is rolled back on cancel. Cache changes already made stay, and the list is not
	 * refreshed.
	 */
	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(final Object result) {
		final Boolean needsNotification = (Boolean) result;
		// A cancelled task never refreshes the adapter, even when it found changes.
		if (!isCancelled() && needsNotification.booleanValue()) {
			// The adapter is cast to BaseAdapter, so an adapter of another type throws a
			// ClassCastException. A null adapter skips the refresh.
			final BaseAdapter listAdapter = (BaseAdapter) this.radio
					.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}
}
