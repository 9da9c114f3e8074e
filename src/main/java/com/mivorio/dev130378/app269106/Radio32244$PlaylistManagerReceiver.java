/*
 * Applies the playlist manager's results to the player screen: a loaded or expanded playlist is
 * taken from the manager's shared slot, given this screen's repeat mode and play order, attached
 * to the audio service and shown in the list. A failed load triggers an expansion instead, and the
 * end of an expansion, successful or reported as ERROR_EXPANDING, clears the refresh spinner. Only
 * a completed load saves the playlist back and restarts the blink for a paused service.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio32244$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio32244 activity;
	
	public Radio32244$PlaylistManagerReceiver(Radio32244 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// While this stays true the new playlist is also handed to the service directly, beyond
		// what attachPlaylistToService does with its own checks.
		boolean playlistAddedToService = true;
        String intentAction = intent.getAction();
        if ("com.mivorio.dev130378.app269106.Radio32244.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
        	// && binds tighter than ||, so this reads: no service, or a service playlist that
        	// exists and is not the same as the playlist this screen held before the replacement
        	// below.
        	if (activity.audioService == null || activity.audioService.getPlaylist() != null
        			&& !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
        		playlistAddedToService = false;
        	}
        	Radio32244 activity = this.activity;
            // getRepeatMode always answers OFF, so a loaded playlist starts with repeat off; the
            // play order is read from the old playlist before it is replaced.
            RepeatMode repeatMode = Radio32244.getRepeatMode();
            PlayOrder playOrder = this.activity.getPlaylistMode();
        	Playlist newPlaylist = Radio32244_PlaylistManager.getSharedPlaylist();
        	// A null shared playlist leaves the screen untouched.
        	if (newPlaylist != null) {
	        	activity.playlist = newPlaylist;
	            activity.playlist.setRepeatMode(repeatMode);
	            activity.playlist.setPlayOrder(playOrder);
	            Radio32244.attachPlaylistToService(activity, activity.playlist);
	            Radio32244.refreshListAdapter(activity, activity.getListView());
	           	// A completed load ends with a save request, which hands the playlist back to the
	           	// manager through the same shared slot.
	           	activity.savePlaylist();
	            if (playlistAddedToService) {
	            	activity.audioService.setPlaylist(activity.playlist);
	            	activity.audioService.setPlayerType(3);
	            }
				activity.updateNowPlaying();
				if (activity.audioService != null && activity.isServicePlayingPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					Radio32244.startTimeBlink(activity);
				}
        	}
        } else if ("com.mivorio.dev130378.app269106.Radio32244.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
        	activity.expandPlaylist();
        } else if ("com.mivorio.dev130378.app269106.Radio32244.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
        	if (activity.audioService == null || activity.audioService.getPlaylist() != null
        			&& !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
        		playlistAddedToService = false;
        	}
	    	Radio32244 activity = this.activity;
	        RepeatMode repeatMode = Radio32244.getRepeatMode();
	        PlayOrder playOrder = this.activity.getPlaylistMode();
	        Playlist newPlaylist = Radio32244_PlaylistManager.getSharedPlaylist();
	        if (newPlaylist != null) {
	        	activity.playlist = newPlaylist;
	        	activity.playlist.setRepeatMode(repeatMode);
	        	activity.playlist.setPlayOrder(playOrder);
	        	Radio32244.attachPlaylistToService(activity, activity.playlist);
	        	Radio32244.refreshListAdapter(activity, activity.getListView());
	            if (playlistAddedToService) {
	            	activity.audioService.setPlaylist(activity.playlist);
	            	activity.audioService.setPlayerType(3);
	            }
	        }
	        // Runs even when no playlist came back, so the spinner started by expandPlaylist is
	        // cleared.
	        activity.hideProgress();
        } else if ("com.mivorio.dev130378.app269106.Radio32244.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)) {
        } else if ("com.mivorio.dev130378.app269106.Radio32244.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
			String status = intent.getStringExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.STATUS");
			if (status != null) {
				// An unknown status name makes valueOf throw; only ERROR_EXPANDING has an effect.
				PlaylistStatus s = PlaylistStatus.valueOf(status);
				switch (s) {
		        case ERROR_EXPANDING:
		        	activity.hideProgress();
		        	break;
		        default:
		        	break;
				}
			}
        }
	}
}
