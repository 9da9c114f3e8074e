/*
 * Handles results from the playlist manager service for the activity. A loaded or expanded
 * playlist replaces the activity's playlist, keeps the previous shuffle order, resets repeat to
 * the default, takes over the service's current track and playback state, and is shown in the
 * list. A failed load starts expansion from the resource arrays instead, and an expansion error
 * only hides the refresh spinner. PLAYLIST_SAVED broadcasts cause no action.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio32251$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio32251 activity;

	public Radio32251$PlaylistManagerReceiver(Radio32251 radio) {
		activity = radio;
	}

 		@Override
 		public void onReceive(Context context, Intent intent) {
             String action = intent.getAction();
		if ("com.mivorio.dev130378.app269106.Radio32251.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Decided before the playlist is swapped: the service is repointed only if it has no
			// playlist or is playing the one being replaced.
			boolean adjustService = (activity.audioService != null &&
					(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)));
			// Repeat mode is not carried over; every new playlist starts with defaultRepeatMode.
			RepeatMode oldRepeatMode = Radio32251.defaultRepeatMode();
			// getPlaylistMode still reads the old playlist at this point, so the previous shuffle
			// setting carries over to the new one.
			PlayOrder oldPlayOrder = activity.getPlaylistMode();
			Playlist uiPlaylist = Radio32251_PlaylistManager.getPlaylist();
			if (uiPlaylist != null) {
				activity.playlist = uiPlaylist;
				activity.playlist.setRepeatMode(oldRepeatMode);
				activity.playlist.setPlayOrder(oldPlayOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				// Only a loaded playlist is saved here; an expanded one was requested with
				// save-after-expanding in expandPlaylist.
				activity.savePlaylistFile();
				if (adjustService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(3);
				}
				activity.updateNowPlaying();
				// When this playlist is paused in the service, the time display resumes blinking
				// after the refresh.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					activity.startTimeBlink();
				}
				Radio32251.usesAudioCache();
			}
		} else if ("com.mivorio.dev130378.app269106.Radio32251.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no usable saved playlist it is rebuilt from the resource arrays; that result
			// comes back as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev130378.app269106.Radio32251.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean adjustService = (activity.audioService != null &&
					(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)));
			RepeatMode oldRepeatMode = Radio32251.defaultRepeatMode();
			PlayOrder oldPlayOrder = activity.getPlaylistMode();
			Playlist uiPlaylist = Radio32251_PlaylistManager.getPlaylist();
			if (uiPlaylist != null) {
				activity.playlist = uiPlaylist;
				activity.playlist.setRepeatMode(oldRepeatMode);
				activity.playlist.setPlayOrder(oldPlayOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				if (adjustService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(3);
				}
				Radio32251.usesAudioCache();
			}
			// The spinner is hidden even when the manager returned no playlist.
			activity.hideRefreshProgress();
		} else if (!"com.mivorio.dev130378.app269106.Radio32251.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev130378.app269106.Radio32251.PlaylistManager.broadcast.ERROR".equals(action)) {
         	// PLAYLIST_SAVED is excluded by name, so only ERROR reaches here; just ERROR_EXPANDING
         	// has an effect, and an unknown STATUS name makes valueOf throw.
         	String status = intent.getStringExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.STATUS");
         	if (status != null) {
				PlaylistStatus stateValue = PlaylistStatus.valueOf(status);
				switch (stateValue) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
         	}
		}
 		}
}
