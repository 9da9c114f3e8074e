/*
 * Connects Radio32245 to the audio service and keeps the screen's playlist and the player's in
 * step. On connect it stores the service, refreshes now-playing, restarts the time blink if this
 * playlist is paused, and reconciles the playlists. If an auto-play is pending, it then starts
 * track 0 once.
 */
package com.mivorio.dev130378.app269106;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

//Referenced classes of package com.mivorio.dev130378.app269106:
//			Radio32245, AudioService, Playlist, PlaylistAdapter,
//			PlaybackState

final class Radio32245AudioServiceConnection implements ServiceConnection
{
	final Radio32245 radio;

	Radio32245AudioServiceConnection(final Radio32245 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName componentname, final IBinder ibinder)
	{
		radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
		radio.serviceBound = true;
		radio.updateNowPlaying();
		if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
			radio.startTimeBlink();
		if(radio.playlist != null && radio.audioService != null)
		{
			Playlist playlist = radio.audioService.getPlaylist();
			// An absent or empty player playlist is replaced by this one; a non-matching,
			// non-empty one is left in the player untouched.
			if(playlist == null || playlist.size() == 0)
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.setPlayerType(3);
				radio.audioService.setAutoResume(false);
			} else
			if(radio.playlist.matches(playlist))
			{
				// Taking the service's instance makes the activity, the adapter and the player
				// share one playlist object.
				radio.playlist = playlist;
				radio.audioService.setPlayerType(3);
				radio.audioService.setAutoResume(false);
				final PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
				if(playlistadapter != null)
				{
					playlistadapter.setPlaylist(playlist);
				}
			}
			if(radio.pendingAutoPlay)
			{
				radio.playTrack(0);
				radio.pendingAutoPlay = false;
				return;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName componentname)
	{
		radio.serviceBound = false;
	}
}
