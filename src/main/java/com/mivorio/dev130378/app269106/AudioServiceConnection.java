package com.mivorio.dev130378.app269106;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio service connection
 */
final class AudioServiceConnection implements ServiceConnection {
    /**
     * The calling audio activity
     */
    final Audio61566 audio;

    /**
     * Constructor
     *
     * @param audio The calling audio activity
     */
    AudioServiceConnection(Audio61566 audio) {
        this.audio = audio;
    }

    /**
     * Called when the audio service is connected to the calling activity
     *
     * @param componentName The audio service component description
     * @param binder        The binder used to access the service
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        // The binder is assumed to be a ServiceBinder; any other binder throws ClassCastException.
        audio.audioService = (AudioService) ((ServiceBinder)binder).getService();
        audio.audioServiceBound = true;
        audio.refreshControls();

        Audio61566.checkState();

        // If playback is paused, update the duration display
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.updateDurationDisplay();
        }

        // Give the service this playlist, or take over the service's playlist if it matches
        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // An empty or missing service playlist takes this one, starting at index 0.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.setPlayerType(0);
                audio.audioService.setAutoResume(Audio61566.getPlaybackOption());
            } else if (audio.playlist.matches(servicePlaylist)) {
                audio.playlist = servicePlaylist;
                audio.audioService.setPlayerType(0);
                audio.audioService.setAutoResume(Audio61566.getPlaybackOption());

                PlaylistAdapter playlistAdapter = (PlaylistAdapter) audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }

            // Bitrate and cache icon are refreshed only when the activity asked for it on connect.
            if (audio.refreshOnConnect) {
                audio.updatePlaybackBitrate();
                audio.updateCacheIcon();
            }
        }

        // Update the view for the current orientation
        audio.updateViewForOrientation();
    }

    /**
     * Called when the audio service is disconnected from the activity
     *
     * @param componentName The audio service component description
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Only the bound flag is cleared; audioService keeps its reference, so null checks
        // elsewhere still pass.
        audio.audioServiceBound = false;
    }
}
