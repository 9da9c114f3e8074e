/*
 * Receives the binding of the audio player service for the Radio32251 activity and brings the
 * activity in line with it. onServiceConnected stores the service, marks it bound, refreshes the
 * now-playing display and starts the time blink if the player is paused on this playlist. It then
 * settles which playlist object both sides use, and finally rebuilds the list adapter when the
 * activity asked for a restore. onServiceDisconnected only clears serviceBound; the audioService
 * reference is kept.
 */
package com.mivorio.dev130378.app269106;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the media player service.
 */
final class Radio32251AudioServiceConnection implements ServiceConnection {

    final Radio32251 radio;
    
    Radio32251AudioServiceConnection(Radio32251 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        radio.audioService = (AudioService)binder.getService();
        radio.serviceBound = true;

        // Called before the null check below, so updateNowPlaying sees whatever getService
        // returned.
        radio.updateNowPlaying();

        if (radio.audioService != null) {
            if (radio.isPlayingThisPlaylist()) {
                // When the service is already paused on this playlist, the time starts blinking
                // straight after binding.
                if (radio.audioService.getState() == PlaybackState.Paused) {
                    radio.startTimeBlink();
                }
            }
        }
        
        // use the player's copy of the playlist if it matches ours,
        // otherwise hand our playlist to the player
        if (radio.playlist != null && radio.audioService != null) {
            Playlist sourceList = radio.audioService.getPlaylist();
            // A non-empty service playlist that does not match ours is neither adopted nor
            // replaced, and player type and auto-resume then stay as they were.
            if (sourceList != null && sourceList.size() != 0) {
                
                // compare playlists
                if (radio.playlist.matches(sourceList)) {
                    // From here the activity works on the object the service returned, and the
                    // adapter is pointed at it too.
                    radio.playlist = sourceList;
                    
                    radio.audioService.setPlayerType(3);
                    radio.audioService.setAutoResume(Radio32251.usesAudioCache());
                    
                    // update adapter
                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(sourceList);
                    }
                }
                
            } else {
                
                // force copy
                radio.audioService.setPlaylist(radio.playlist);
                
                radio.audioService.setPlayerType(3);
                radio.audioService.setAutoResume(Radio32251.usesAudioCache());
            }
                   
            
            // Reached in every branch above once both the playlist and the service exist.
            if (radio.needsRestore) {
                radio.updateListAdapter(radio.getListView());
            }
        }
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.serviceBound = false;
    }
    
}
