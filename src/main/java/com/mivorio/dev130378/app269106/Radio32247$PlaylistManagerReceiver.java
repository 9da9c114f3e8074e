/*
 * Reacts to playlist manager broadcasts for the activity. After a load or an expansion, it takes
 * the manager's current playlist, forces repeat off and keeps the activity's play order, then
 * hands the playlist to the audio service and rebinds the list. A failed load starts an expansion,
 * whose result arrives later as PLAYLIST_EXPANDED or as an ERROR with ERROR_EXPANDING. Both of
 * those outcomes hide the refresh progress.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles PlaylistManager broadcast events. 
 */
public class Radio32247$PlaylistManagerReceiver extends BroadcastReceiver {
	
	/** The activity getting the events. */
	final Radio32247 activity;
	

	/**
	 * Creates the receiver.
	 * 
	 * @param activity The activity getting the events.
	 */
	public Radio32247$PlaylistManagerReceiver(Radio32247 activity) {
		this.activity = activity;
	}

	
	/**
	 * Shows a loaded or expanded playlist and hands it to the audio service.
	 * 
	 * @param context The context for this receiver to operate in.
	 * @param intent The broadcast event.
	 */
	@Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev130378.app269106.Radio32247.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This local, not the activity's needsSync field, is computed before activity.playlist
            // is replaced. It is true when the service has no playlist, or has the one the
            // activity showed until now.
            final boolean needsSync = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
		    final RepeatMode repeatMode = RepeatMode.OFF;
		    // The order is read from the old playlist before the swap, so shuffle survives the
		    // reload.
		    final PlayOrder shuffleMode = activity.getShuffleMode();
            final Playlist newList = Radio32247_PlaylistManager.getCurrentPlaylist();
            // If the manager has no playlist, the list and the service keep their current
            // playlist.
            if (newList != null) {
                activity.playlist = newList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                // hand the new playlist to the audio service
                activity.syncServicePlaylist(activity.playlist);
    		    activity.restoreList(activity.getListView());
                // Only the load path saves here; expandPlaylist already asks the manager to save
                // after expanding.
                activity.savePlaylist();
                if (needsSync) {
    			    activity.audioService.setPlaylist(activity.playlist);
    			    activity.audioService.setPlayerType(3);
                }
		    	activity.updateNowPlaying();
		        // This restores the pause blinking, which the rebuilt list state would not
		        // otherwise show.
		        if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
		            if (activity.progressOverlay != null) {
		                activity.progressOverlay.startBlinking();
		            }
		        }
	    	}
        } else if ("com.mivorio.dev130378.app269106.Radio32247.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// This expands the playlist from the resources and shows the refresh progress.
        	activity.expandPlaylist();
        } else if ("com.mivorio.dev130378.app269106.Radio32247.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            final boolean needsSync = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
		    final RepeatMode repeatMode = RepeatMode.OFF;
		    final PlayOrder shuffleMode = activity.getShuffleMode();
            final Playlist newList = Radio32247_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
                activity.playlist = newList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                // hand the new playlist to the audio service
                activity.syncServicePlaylist(activity.playlist);
    		    activity.restoreList(activity.getListView());
                if (needsSync) {
    			    activity.audioService.setPlaylist(activity.playlist);
    			    activity.audioService.setPlayerType(3);
                }
	    	}
            // The progress is hidden even when the manager returned no playlist.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev130378.app269106.Radio32247.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do once the playlist is saved
        } else if ("com.mivorio.dev130378.app269106.Radio32247.PlaylistManager.broadcast.ERROR".equals(action)) {
        	String value = intent.getStringExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.STATUS");
            if (value != null) {
            	// Any status other than ERROR_EXPANDING is ignored. An unknown name makes valueOf
            	// throw.
            	PlaylistStatus status = PlaylistStatus.valueOf(value);
            	switch (status) {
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
