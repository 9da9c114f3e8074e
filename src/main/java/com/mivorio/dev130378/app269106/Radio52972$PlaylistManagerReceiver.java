/*
 * Reacts to the playlist manager's broadcasts by adopting the manager's current playlist into the
 * activity, or by starting an expansion when no cached list could be loaded. On a load or an
 * expansion it stores the new list, forces repeat off while keeping the present play order,
 * carries the service's current track over, rebinds the list and, when the service was on the old
 * list or had none, hands the new list to the service. Manager errors only matter when expansion
 * failed, which clears the refresh progress shown by expandPlaylist.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio52972$PlaylistManagerReceiver extends BroadcastReceiver {

   final Radio52972 activity;

   public Radio52972$PlaylistManagerReceiver(Radio52972 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // A playlist has been loaded
      if ("com.mivorio.dev130378.app269106.Radio52972.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // Computed before activity.playlist is replaced, so it compares the service's list with
         // the old list; it is also true when the service has no playlist yet.
         boolean sameList = activity.audioService != null
               && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist()
                     .isSameAs(activity.playlist));
         // Repeat is always reset to OFF for a freshly loaded list, while the play order follows
         // getPlaylistMode, which reads the old playlist first.
         RepeatMode repeatMode = RepeatMode.OFF;
         PlayOrder playOrder = activity.getPlaylistMode();
         // Get the currently available playlist
         final Playlist currentPlaylist = Radio52972_PlaylistManager.getCurrentPlaylist();
         if (currentPlaylist != null) {

            // Save it in the Activity
            activity.playlist = currentPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlayOrder(playOrder);

            // Must run after activity.playlist is assigned, because syncServicePlaylist compares
            // the service's list with that field to decide whether to copy the current index.
            activity.syncServicePlaylist(activity.playlist);

            // Binding may consume a pending needsResync request and restart playback from track 0,
            // so it comes after the service has been synced.
            activity.bindPlaylistToList(activity.getListView());

            // Writes the loaded list back to the playlist file through the manager.
            activity.savePlaylist();

            // Update the current track in the service.
            if (sameList) {
               // Only when the service was on the old list or had none, so playback of an
               // unrelated list is not replaced.
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.setPlayerType(3);
            }

            activity.updatePlaybackUi();

            // A paused service on this list shows the blinking overlay right away, without waiting
            // for the next STATE_CHANGED.
            if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
               if (activity.audioService.getState() == PlaybackState.Paused) {
                  if (activity.loadingOverlay != null) {
                     activity.loadingOverlay.startBlinking();
                  }
               }

            }
         }
      }
      else if ("com.mivorio.dev130378.app269106.Radio52972.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // No cached list was available, so the list is rebuilt from the resource arrays; the
         // result comes back as PLAYLIST_EXPANDED.
         activity.expandPlaylist();
      }
      // A playlist expansion is complete.
      else if ("com.mivorio.dev130378.app269106.Radio52972.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         // Same steps as PLAYLIST_LOADED except that no save is sent here, since expandPlaylist
         // asked for SAVE_AFTER_EXPANDING, and no overlay update is made.
         boolean sameList = activity.audioService != null
               && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist()
                     .isSameAs(activity.playlist));
         // Get the currently available playlist
         RepeatMode repeatMode = RepeatMode.OFF;
         PlayOrder playOrder = activity.getPlaylistMode();
         Playlist currentPlaylist = Radio52972_PlaylistManager.getCurrentPlaylist();
         if (currentPlaylist != null) {
            // Save it in the Activity
            activity.playlist = currentPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlayOrder(playOrder);

            activity.syncServicePlaylist(activity.playlist);

            activity.bindPlaylistToList(activity.getListView());

            // Update the current track in the service.
            if (sameList) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.setPlayerType(3);
            }
         }
         // Hidden even when the manager has no current playlist, so the refresh spinner never
         // stays on after an expansion ends.
         activity.hideRefreshProgress();
      }
      // Nothing to do when the playlist was saved
      else if ("com.mivorio.dev130378.app269106.Radio52972.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      }
      // Something went wrong and we should know about it
      else if ("com.mivorio.dev130378.app269106.Radio52972.PlaylistManager.broadcast.ERROR".equals(action)) {
         String playlistStatus = intent.getStringExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.STATUS");
         if (playlistStatus != null) {
            // The STATUS extra must name a PlaylistStatus constant, or valueOf throws; only
            // ERROR_EXPANDING has an effect.
            PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
            switch (status) {
               case ERROR_EXPANDING:
                  activity.hideRefreshProgress();
                  break;
            }
         }
      }
   }
}
