/*
 * Binds the radio screen to the audio playback service and settles which playlist object both
 * sides share. On connect, it stores the service, refreshes the playback controls, and then does
 * one of two things. It hands the screen's playlist to a service that has none, or it adopts the
 * service's own playlist when the two match. If the service holds a different, non-empty playlist,
 * neither side changes. On disconnect, only the connected flag is cleared.
 */
package com.mivorio.dev130378.app269106;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio52972AudioServiceConnection implements ServiceConnection {
    final Radio52972 radio;

    Radio52972AudioServiceConnection(Radio52972 radio52972) {
        this.radio = radio52972;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder; any other binder type fails this cast.
        this.radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.radio.serviceConnected = true;
        this.radio.updatePlaybackUi();
        // Playback paused on this same playlist makes the time blink once the binding is in place.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.loadingOverlay.startBlinking();
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.setPlayerType(3);
                this.radio.audioService.setAutoResume(false);
            } else if (this.radio.playlist.matches(servicePlaylist)) {
                // The screen and the adapter are both repointed to the service's instance, so list
                // updates and playback use one object.
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.setPlayerType(3);
                this.radio.audioService.setAutoResume(false);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            // Playback restarts from the first track only when a resync was requested.
            if (this.radio.needsResync) {
                this.radio.playTrackAt(0);
                this.radio.needsResync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.serviceConnected = false;
    }
}
