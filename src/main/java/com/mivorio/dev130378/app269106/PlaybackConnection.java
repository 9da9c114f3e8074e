/*
 * Connects Audio61564 to its AudioService and reconciles playlists: the service is stored,
 * serviceBound set and the activity notified; then, when the activity has a playlist, it adopts
 * the service's matching non-empty playlist, or pushes its own when the service has none, starting
 * at track 0 either way, while a differing service playlist is left untouched. access$7600 and
 * access$7700 follow when playOnConnect is set, and access$7100 runs on every connect.
 */
package com.mivorio.dev130378.app269106;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection implements ServiceConnection {
	final Audio61564 audio;

	PlaybackConnection(final Audio61564 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
		// The binder must be a ServiceBinder whose service is an AudioService, or these casts
		// throw ClassCastException.
		this.audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		this.audio.serviceBound = true;
		this.audio.onAudioServiceConnected();
		Audio61564.access$4000();

		if (this.audio.audioService.getState() == PlaybackState.Paused) {
			Audio61564.access$6800(this.audio);
		}

		if(this.audio.playlist != null && this.audio.audioService != null) {
			final Playlist lInfo = this.audio.audioService.getPlaylist();

			if(lInfo != null && lInfo.size() != 0) {
				if(this.audio.playlist.isSameAs(lInfo)) {
					this.audio.playlist = lInfo;
					this.audio.audioService.setTrackIndex(0);
					this.audio.audioService.applySettings(Audio61564.access$4800());
					Audio61564.access$4800();
					final PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
					if(adapter != null) {
						adapter.setPlaylist(lInfo);
					}
				}
			} else {
				this.audio.audioService.setPlaylist(this.audio.playlist);
				this.audio.audioService.setTrackIndex(0);
				this.audio.audioService.applySettings(Audio61564.access$4800());
			}

			Audio61564.access$4800();

			if(this.audio.playOnConnect) {
				Audio61564.access$7600(this.audio);
				Audio61564.access$7700(this.audio);
			}
		}

		Audio61564.access$7100(this.audio);
	}

	@Override
	public final void onServiceDisconnected(final ComponentName componentName) {
		this.audio.serviceBound = false;
	}
}
