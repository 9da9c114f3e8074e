/*
 * Links the activity to the audio service. On connect it stores the service, marks it bound and
 * refreshes the now-playing display. It starts the time blink when the service is paused on this
 * playlist, then reconciles the activity's playlist with the service's. On disconnect only
 * serviceBound is cleared, and audioService keeps its last value.
 */
package com.mivorio.dev130378.app269106;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio32250AudioServiceConnection implements ServiceConnection {
	final Radio32250 radio;

	Radio32250AudioServiceConnection(final Radio32250 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder binder) {
		// The binder must be this app's ServiceBinder, otherwise the cast throws
		// ClassCastException.
		this.radio.audioService = (AudioService) ((com.mivorio.dev130378.app269106.ServiceBinder) binder)
				.getService();
		this.radio.serviceBound = true;
		this.radio.refreshNowPlaying();
		if (this.radio.audioService != null
				&& this.radio.isServicePlayingPlaylist()
				&& this.radio.audioService.getState() == PlaybackState.Paused) {
			this.radio.startTimeBlinking();
		}

		// Nothing is reconciled unless both a playlist and the service are present.
		if (this.radio.playlist != null && this.radio.audioService != null) {
			final Playlist servicePlaylist = this.radio.audioService.getPlaylist();
			// An empty or missing service playlist gets this screen's playlist; otherwise the
			// service's playlist is used when it matches this one, and the adapter is pointed at it.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.setPlayerType(3);
				this.radio.audioService
						.setAutoResume(Radio32250.usesAudioCache());
			} else {
				// A non-empty service playlist that does not match this one is left in place, and
				// player type and auto-resume are not changed.
				if (this.radio.playlist.matches(servicePlaylist)) {
					// Taking the service's instance makes the screen, the adapter and the service
					// share one Playlist object.
					this.radio.playlist = servicePlaylist;
					this.radio.audioService.setPlayerType(3);
					this.radio.audioService.setAutoResume(Radio32250
							.usesAudioCache());
					final PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio
							.getListAdapter();
					if (playlistAdapter != null) {
						playlistAdapter.setPlaylist(servicePlaylist);
					}
				}
			}

			// needsSelectionSync triggers a list refresh once the service is known, whichever
			// branch ran above.
			if (this.radio.needsSelectionSync) {
				this.radio.refreshList(this.radio.getListView());
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		this.radio.serviceBound = false;
	}
}
