/*
 * Binds Radio32248 to the audio service. On connect it stores the service, refreshes the
 * now-playing state, starts the paused-time blink when needed, then reconciles its playlist with
 * the player's. Playlists are compared by id and then item by item; on a match the screen adopts
 * the player's instance, and when the player holds none the screen's own is handed over.
 */
package com.mivorio.dev130378.app269106;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the media player service for Radio32248.
 */
final class PlaybackServiceConnection implements ServiceConnection {

    final Radio32248 radio;

    PlaybackServiceConnection(Radio32248 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder is taken to be a ServiceBinder; any other IBinder makes this cast throw
        // ClassCastException.
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioService = (AudioService) binder.getService();
        radio.serviceBound = true;

        radio.updateNowPlaying();

        if (radio.audioService != null) {
            if (radio.isPlayingOurPlaylist()) {
                // Already paused on this playlist: the time blinks straight after binding.
                if (radio.audioService.getState() == PlaybackState.Paused) {
                    radio.progressHelper.startBlinking();
                }
            }
        }

        // use the player's copy of the playlist if it matches ours,
        // otherwise hand our playlist to the player
        if (radio.playlist != null && radio.audioService != null) {
            Playlist sourceList = radio.audioService.getPlaylist();
            // A non-empty player list that does not match leaves both lists as they are, since
            // neither branch runs.
            if (sourceList != null && sourceList.size() != 0) {
                if (radio.playlist.matches(sourceList)) {
                    // From here the screen, its adapter and the player hold one instance, so its
                    // current index and state are shared.
                    radio.playlist = sourceList;
                    radio.audioService.setPlayerType(3);
                    radio.audioService.setAutoResume(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(sourceList);
                    }
                }
            } else {
                // force copy
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.setPlayerType(3);
                radio.audioService.setAutoResume(false);
            }

            if (radio.needRestoreListPosition) {
                radio.refreshList(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.serviceBound = false;
    }
}
