/*
 * When the audio service binds, stores it on the Radio32247 screen, marks it connected, refreshes
 * the now-playing view and starts the pause blink if this screen's playlist is the one paused. It
 * then settles which playlist the service plays: an absent or empty service playlist receives the
 * screen's, and a matching one replaces the screen's own. A service playlist that matches neither
 * case is left alone and no settings are pushed.
 */
package com.mivorio.dev130378.app269106;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles Radio32247's audio service connection: keeps the service, refreshes the now-playing view
 * and hands the service this screen's playlist when it has none or holds the same one.
 */
final class AudioConnection implements ServiceConnection {

    final Radio32247 radio;

    AudioConnection(final Radio32247 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder binder) {
        radio.audioService = (AudioService)((ServiceBinder)binder).getService();
        radio.serviceConnected = true;
        radio.updateNowPlaying();
        if (radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.progressOverlay.startBlinking();
        }
        if (radio.playlist != null) {
            final Playlist playlist = radio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.setPlayerType(3);
                radio.audioService.setAutoResume(false);
            } else if (radio.playlist.matches(playlist)) {
                // From here the screen, its adapter and the service hold one Playlist object, so
                // changes the service makes to it show in the list.
                radio.playlist = playlist;
                radio.audioService.setPlayerType(3);
                radio.audioService.setAutoResume(false);
                final PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        radio.serviceConnected = false;
    }
}
