package com.mivorio.dev130378.app269106;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service and aligns its playlist with the one shown by Radio52971.
 */
final class Radio52971AudioServiceConnection implements ServiceConnection {
    final Radio52971 radio;

    Radio52971AudioServiceConnection(Radio52971 radio52971) {
        this.radio = radio52971;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder cast throws if the IBinder is not a ServiceBinder.
        this.radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.radio.isServiceBound = true;
        // updatePlaybackUi runs before the null check, so it is also called with a null service.
        this.radio.updatePlaybackUi();
        // Playback already paused on this playlist blinks the time once the binding is in place.
        if (this.radio.audioService != null && this.radio.isPlaylistActive() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.progressHelper.startBlinking();
        }
        // A non-empty service playlist that does not match is left alone, and this activity keeps
        // its own list.
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // An empty service playlist is given this playlist; an identical one is adopted so
            // both share one instance.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.setPlayerType(3);
                this.radio.audioService.setAutoResume(false);
            } else if (this.radio.playlist.matches(servicePlaylist)) {
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.setPlayerType(3);
                this.radio.audioService.setAutoResume(false);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            // pendingSync is acted on only when both playlist and service exist; it starts at item
            // 0 and is cleared so it runs once.
            if (this.radio.pendingSync) {
                this.radio.playTrack(0);
                this.radio.pendingSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; the service reference stays set.
        this.radio.isServiceBound = false;
    }
}
