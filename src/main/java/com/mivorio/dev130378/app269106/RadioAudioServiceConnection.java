/*
 * Links Radio32244 to its audio service once the service is bound. It stores the service, marks
 * the connection, refreshes now-playing, and reconciles the activity's playlist with the
 * service's. A non-empty service playlist that matches the activity's replaces it and is shown in
 * the list adapter; an empty or missing one is replaced by the activity's playlist.
 */
package com.mivorio.dev130378.app269106;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioAudioServiceConnection implements ServiceConnection {
    final Radio32244 radio;

    RadioAudioServiceConnection(Radio32244 radio32244) {
    	radio=radio32244;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder is cast to ServiceBinder, so any other binder type throws ClassCastException.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceConnected = true;
        radio.updateNowPlaying();
        // A paused service that is playing this playlist starts the time display blinking.
        if(radio.audioService != null && radio.isServicePlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
        {
            Radio32244.startTimeBlink(radio);
        }
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            if(playlist != null && playlist.size() != 0)
            {
                // A non-empty service playlist that does not match is left alone, and the activity
                // keeps its own.
                if(radio.playlist.matches(playlist))
				{
                    radio.playlist = playlist;
                    radio.audioService.setPlayerType(3);
                    radio.audioService.setAutoResume(Radio32244.showsCacheProgress());
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if(playlistadapter != null)
                    {
                        playlistadapter.setPlaylist(playlist);
                    }
                }
            } else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.setPlayerType(3);
                radio.audioService.setAutoResume(Radio32244.showsCacheProgress());
            }
            // A pending refresh starts the first track and then clears the flag, so it runs once
            // per request.
            if(radio.needsRefresh)
            {
                Radio32244.playFirstTrack(radio);
                Radio32244.clearNeedsRefresh(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; audioService still holds the last reference.
        radio.serviceConnected = false;
    }
}
