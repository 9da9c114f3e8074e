package com.mivorio.dev130378.app269106;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Radio32244 radio;

    AudioServiceConnection(Radio32244 radio32244) {
    	radio=radio32244;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceConnected = true;
        radio.stopTimer();
        radio.updateNowPlaying();
        if(radio.audioService != null && radio.isServicePlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
        {
            radio.resumePlayback();
        }
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            if(playlist != null && playlist.size() != 0)
            {
                // A matching service playlist is adopted so the activity and the service share one
                // instance.
                if(radio.playlist.matches(playlist))
				{
                    radio.playlist = playlist;
                    radio.audioService.setMode(3);
                    radio.audioService.setCurrentIndex(radio.getCurrentIndex());
                    int i = radio.getCurrentIndex();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if(playlistadapter != null)
                    {
                        playlistadapter.setPlaylist(playlist);
                    }
                }
            } else
            {
                // An empty service receives the local playlist and current index.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.setMode(3);
                radio.audioService.setCurrentIndex(radio.getCurrentIndex());
            }
            int j = radio.getCurrentIndex();
            // Refresh is done after the service holds the playlist.
            if(radio.needsRefresh)
            {
                radio.refreshPlaylist();
                radio.refreshCache();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceConnected = false;
    }
}
