/*
 * Reacts to the playlist manager service's broadcasts for the owning Radio32245 activity. On
 * PLAYLIST_LOADED or PLAYLIST_EXPANDED it adopts the playlist the manager left in its static
 * shared slot. It sets repeat to OFF, keeps the activity's play order, hands the playlist to the
 * audio service and refreshes the list. PLAYLIST_NOT_LOADED starts an expansion, which ends in
 * PLAYLIST_EXPANDED. An ERROR with status ERROR_EXPANDING removes the refresh spinner that
 * expandPlaylist showed.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio32245$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio32245 owner;
	public Radio32245$PlaylistManagerReceiver(Radio32245 radio) {
		super();
		owner = radio;
	}
	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev130378.app269106.Radio32245.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before owner.playlist is replaced, so it compares the service's playlist
            // with the old one. By operator precedence it is false when there is no service, or
            // when the service holds a different playlist. It stays true when the service has no
            // playlist or the same one.
            boolean sameAsOldPlaylist = true;
            if (owner.audioService == null || owner.audioService.getPlaylist() != null
                    && !owner.audioService.getPlaylist().isSameAs(owner.playlist)) {
                sameAsOldPlaylist = false;
            }
            RepeatMode repeat = RepeatMode.OFF;
            PlayOrder order = owner.getPlaylistMode();
            // Null when the manager has left nothing in the shared slot; then the activity keeps
            // its current playlist and the screen is left unchanged.
            Playlist otherPlaylist = Radio32245_PlaylistManager.getSharedPlaylist();
            if (otherPlaylist != null) {
            	owner.playlist = otherPlaylist;
            	owner.playlist.setRepeatMode(repeat);
            	owner.playlist.setPlayOrder(order);
                // Order matters: the service gets the new playlist, and keeps its current track
                // where it can, before the list is redrawn from it.
                owner.syncServicePlaylist(owner.playlist);
                owner.refreshList(owner.getListView());
                // Writes the adopted playlist back through the manager.
                owner.savePlaylist();
                // A true flag means the service existed at the check above, so audioService is
                // non-null here.
                if (sameAsOldPlaylist) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.setPlayerType(3);
                }
                owner.updateNowPlaying();
                // If the service is paused on this playlist, blinking resumes because the time
                // text was rebuilt by updateNowPlaying.
                if (owner.audioService != null && owner.isPlayingThisPlaylist()
                        && owner.audioService.getState() == PlaybackState.Paused) {
                    owner.startTimeBlink();
                }
            }
        } else if ("com.mivorio.dev130378.app269106.Radio32245.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
        	// No playlist came back from the load, so one is built from the resource arrays
        	// instead; that expansion reports back as PLAYLIST_EXPANDED.
        	owner.expandPlaylist();
        } else if ("com.mivorio.dev130378.app269106.Radio32245.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean sameAsOldPlaylist = true;
            if (owner.audioService == null || owner.audioService.getPlaylist() != null
                    && !owner.audioService.getPlaylist().isSameAs(owner.playlist)) {
                sameAsOldPlaylist = false;
            }
            
            RepeatMode repeat = RepeatMode.OFF;
            PlayOrder order = owner.getPlaylistMode();
            // Same adoption steps as for a load, but nothing is saved here, since expandPlaylist
            // asks the manager to save after expanding.
            Playlist newPlaylist = Radio32245_PlaylistManager.getSharedPlaylist();
            if (newPlaylist != null) {
                owner.playlist = newPlaylist;
                owner.playlist.setRepeatMode(repeat);
                owner.playlist.setPlayOrder(order);
                owner.syncServicePlaylist(owner.playlist);
                owner.refreshList(owner.getListView());
                if (sameAsOldPlaylist) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.setPlayerType(3);
                }
            }
            // Runs even when the shared slot was empty, so the spinner never outlives the
            // expansion.
            owner.hideProgressAction();
        } else if (!"com.mivorio.dev130378.app269106.Radio32245.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev130378.app269106.Radio32245.PlaylistManager.broadcast.ERROR".equals(action)) {
            String val = intent.getStringExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.STATUS");
            if (val != null) {
                // An extra that is not a PlaylistStatus name makes valueOf throw
                // IllegalArgumentException.
                PlaylistStatus status = PlaylistStatus.valueOf(val);
                switch (status) {
                case ERROR_EXPANDING:
                    owner.hideProgressAction();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
