/*
 * Handles the playlist manager's broadcasts for Audio61566. A loaded or expanded playlist replaces
 * the activity's playlist, keeps the current shuffle and repeat choices, goes to the audio service
 * and is shown in the list. A report that nothing was loaded starts an expansion, and an expansion
 * error stops the refresh spinner. The playlist never travels in the intent: it is read from
 * Audio61566_PlaylistManager.getCurrentPlaylist.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio61566$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Prefix of every action told apart here; it has to match the actions in the filter that the
	 * activity builds in onStart.
	 */
	private static final String BROADCAST = "com.mivorio.dev130378.app269106.Audio61566.PlaylistManager.broadcast.";
	final Audio61566 activity;

	public Audio61566$PlaylistManagerReceiver(Audio61566 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		boolean loaded = (BROADCAST + "PLAYLIST_LOADED").equals(intentAction);
		if (loaded || (BROADCAST + "PLAYLIST_EXPANDED").equals(intentAction)) {
			// Worked out before the playlist is replaced. It is true when the service is bound and
			// either holds no playlist or holds one that isSameAs the old one.
			boolean playlistAddedToService = !(activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSameAs(activity.playlist));
			// Read before the swap because these getters return the old playlist's values while
			// one exists, and the stored preferences otherwise.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist newPlaylist = Audio61566_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.attachPlaylistToService(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				if (loaded) {
					// Only a loaded playlist is written back through the manager; an expanded one
					// was requested with SAVE_AFTER_EXPANDING.
					activity.savePlaylist();
				}
				if (playlistAddedToService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(0);
				}
				activity.refreshControls();
				if (loaded && activity.isServicePlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
					activity.updateDurationDisplay();
				}
				activity.updateCacheIcon();
			}
			// Only the expansion path hides the spinner; a plain load leaves it untouched.
			if (!loaded) {
				activity.hideProgress();
			}
		} else if ((BROADCAST + "PLAYLIST_NOT_LOADED").equals(intentAction)) {
			// With nothing loaded, the playlist is rebuilt from the resource arrays, and that
			// result comes back as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		} else if ((BROADCAST + "ERROR").equals(intentAction)) {
			String status = intent.getStringExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.STATUS");
			// Enum.valueOf throws for an unknown name; errors other than ERROR_EXPANDING keep the
			// spinner.
			if (status != null && PlaylistStatus.valueOf(status) == PlaylistStatus.ERROR_EXPANDING) {
				activity.hideProgress();
			}
		}
	}
}
