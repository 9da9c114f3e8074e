/*
 * Applies the results that the playlist manager service broadcasts. On a load or an expansion, the
 * list is taken from the manager's static holder and replaces the activity's playlist, with the
 * default repeat mode and the current play order. It then takes over the service's current track
 * and is shown. Only a completed load also saves the list back and restores the paused blink. A
 * failed load starts an expansion instead, and the end of an expansion or its error hides the
 * refresh spinner.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio32250$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio32250 radio;

	public Radio32250$PlaylistManagerReceiver(Radio32250 r) {
		radio = r;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		String action = intent.getAction();
		boolean started = false;
		if("com.mivorio.dev130378.app269106.Radio32250.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// started is worked out before radio.playlist is replaced. It is true when the service
			// has no playlist or holds the list shown so far, so a service busy with another list
			// keeps it.
			started = (radio.audioService != null)
				&& (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist));

			RepeatMode repeatMode = Radio32250.getDefaultRepeatMode();
			PlayOrder playMode = radio.getPlaylistMode();
			Playlist playlist = Radio32250_PlaylistManager.getPlaylist();
			if(playlist != null) {
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlayOrder(playMode);

				// Copies the service's track index and playback state into the new list; when a
				// service is bound, this call also hands the list to it.
				radio.syncServicePlaylist(radio.playlist);

				radio.refreshList(radio.getListView());
				// Sends the merged list back to the manager to be written to the playlist file.
				radio.savePlaylist();

				if(started) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.setPlayerType(3);
				}

				radio.refreshNowPlaying();
				// A paused service keeps the elapsed time blinking after the reload.
				if(radio.audioService != null && radio.isServicePlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
					radio.startTimeBlinking();
				}
				Radio32250.usesAudioCache();
			}
		}
		else if("com.mivorio.dev130378.app269106.Radio32250.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no saved list to use, expandPlaylist builds one from the resource arrays and
			// shows the refresh spinner.
			radio.expandPlaylist();
		}
		else if("com.mivorio.dev130378.app269106.Radio32250.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			started = (radio.audioService != null)
				&& (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist));

			RepeatMode repeatMode = Radio32250.getDefaultRepeatMode();
			PlayOrder playMode = radio.getPlaylistMode();
			Playlist playlist = Radio32250_PlaylistManager.getPlaylist();
			if(playlist != null) {
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlayOrder(playMode);

				radio.syncServicePlaylist(radio.playlist);

				radio.refreshList(radio.getListView());
				if(started) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.setPlayerType(3);
				}

				Radio32250.usesAudioCache();
			}

			// The spinner is hidden even when the manager had no playlist to give.
			radio.hideRefreshProgress();
		}
		else if("com.mivorio.dev130378.app269106.Radio32250.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		}
		else if("com.mivorio.dev130378.app269106.Radio32250.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.STATUS");
			if(status != null) {
				// valueOf throws unless the STATUS extra names a PlaylistStatus constant.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch(playlistStatus) {
				case ERROR_EXPANDING :
					radio.hideRefreshProgress();
					break;
				default :
					break;
				}
			}
		}
	}
}
