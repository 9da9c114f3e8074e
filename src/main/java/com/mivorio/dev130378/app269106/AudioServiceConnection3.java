package com.mivorio.dev130378.app269106;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection {
	final Radio32250 radio;

	AudioServiceConnection3(final Radio32250 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder binder) {
		this.radio.audioService = (AudioService) ((com.mivorio.dev130378.app269106.ServiceBinder) binder)
				.a();
		this.radio.serviceBound = true;
		this.radio.syncPlayerState();
		this.radio.refreshNowPlaying();
		// The paused state is synced only when the service is paused on this same playlist.
		if (this.radio.audioService != null
				&& this.radio.isServicePlayingPlaylist()
				&& this.radio.audioService.t() == PlaybackState.Paused) {
			this.radio.syncPausedState();
		}

		if (this.radio.playlist != null && this.radio.audioService != null) {
			final Playlist p = this.radio.audioService.s();
			// An empty or missing service playlist gets this screen's playlist; otherwise the
			// service's playlist is used when a(p) returns true, and the adapter is pointed at it.
			if (p == null || p.c() == 0) {
				this.radio.audioService.a(this.radio.playlist);
				this.radio.audioService.a(3);
				this.radio.audioService
						.c(Radio32250.getPlaylistSelection());
			} else {
				if (this.radio.playlist.a(p)) {
					this.radio.playlist = p;
					this.radio.audioService.a(3);
					this.radio.audioService.c(Radio32250
							.getPlaylistSelection());
					Radio32250.getPlaylistSelection();
					final PlaylistAdapter p2 = (PlaylistAdapter) this.radio
							.getListAdapter();
					if (p2 != null) {
						p2.a(p);
					}
				}
			}

			Radio32250.getPlaylistSelection();
			// Scroll position and selection come back only once the service is bound and a
			// playlist exists.
			if (this.radio.needsSelectionSync) {
				this.radio.restoreListPosition();
				this.radio.restoreSelection();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		this.radio.serviceBound = false;
	}
}
