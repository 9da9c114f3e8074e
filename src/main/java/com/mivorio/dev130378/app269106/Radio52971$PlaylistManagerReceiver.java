/*
 * Reacts to broadcasts from the playlist manager service by installing the playlist it produced
 * into the screen and, in some cases, into the audio service. A loaded playlist is synced, redrawn
 * and saved again. A failed load triggers expansion from the resource arrays, and an expanded
 * playlist is installed and ends the refresh spinner. On every install the repeat mode is reset to
 * OFF and the play order comes from getShuffleMode.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio52971$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio52971 activity;

    public Radio52971$PlaylistManagerReceiver(Radio52971 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev130378.app269106.Radio52971.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced: the service gets the new list only
            // when it holds no list or holds the list this screen showed until now, so another
            // screen's playlist keeps playing.
            boolean setAudioServicePlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlayOrder playOrder = activity.getShuffleMode();
            // The manager hands over its result through a static holder; a null result leaves the
            // screen unchanged.
            Playlist newPlaylist = Radio52971_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                // syncServicePlaylist may already give the list to the service while keeping its
                // current track; the setPlaylist call below does it again only in the case
                // computed above.
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // The loaded list is written back at once through the manager's SAVE action.
                activity.savePlaylist();
                if (setAudioServicePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(3);
                }
                activity.updatePlaybackUi();
                // When this list is the service's and the service is paused, the time display
                // blinks, as it does after a Paused broadcast.
                if (activity.audioService != null && activity.isPlaylistActive() && activity.audioService.getState() == PlaybackState.Paused
                        && activity.progressHelper != null) activity.progressHelper.startBlinking();
            }
        } else if ("com.mivorio.dev130378.app269106.Radio52971.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist could be loaded: the list is built from the resource arrays
            // instead, which ends in PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev130378.app269106.Radio52971.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean setAudioServicePlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlayOrder playOrder = activity.getShuffleMode();
            Playlist newPlaylist = Radio52971_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                if (setAudioServicePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(3);
                }
            }
            // The spinner shown by expandPlaylist is hidden even when the holder returned no
            // playlist.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev130378.app269106.Radio52971.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev130378.app269106.Radio52971.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusStr = intent.getStringExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.STATUS");
            if (statusStr != null) {
                // valueOf throws for a status name that matches no PlaylistStatus constant; only
                // an expansion error needs handling here, by hiding the spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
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
