/*
 * Turns the audio service's broadcasts into updates of the activity's play and pause buttons,
 * title, seek bar, time text and loading overlay, reading and writing the activity's
 * package-private fields directly. Radio52972 creates it in onStart and unregisters it in onStop,
 * so updates arrive only while the activity is started. Every broadcast is dropped unless the
 * service's playlist isSameAs the activity's, so playback of another list never changes this
 * screen.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio52972$AudioServiceReceiver extends BroadcastReceiver {

	final Radio52972 activity;

	public Radio52972$AudioServiceReceiver(Radio52972 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingThisPlaylist()) {
			// Broadcast by the service when playback state changes
			if ("com.mivorio.dev130378.app269106.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.STATE");
				// The STATE extra must be the exact name of a PlaybackState constant; a null or
				// unknown value makes valueOf throw, and the broadcast is then not handled.
				PlaybackState playerState = PlaybackState.valueOf(state);

				switch (playerState) {
				case Playing:
					activity.updatePlaybackUi();
					activity.updatePlayPauseButtons(true);
					// Playing and Preparing stop the overlay's blinking and show the time again,
					// while Paused starts the blinking, so only the paused state blinks.
					if (activity.loadingOverlay != null && activity.currentTimeView != null) {
						activity.loadingOverlay.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					// Make sure the pause button is updated
					activity.updatePlayPauseButtons(false);
					if (activity.loadingOverlay != null) {
						activity.loadingOverlay.startBlinking();
					}
					break;
				// A new track is starting: its title comes from the service, and the seek bar and
				// time go back to zero so the previous track's position is not left on screen.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.loadingOverlay != null && activity.currentTimeView != null) {
						activity.loadingOverlay.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00"); //$NON-NLS-1$
					break;
				case Stopped:
					// onStop clears seekBar, so Stopped looks it up again here so that the reset
					// to zero still reaches the view.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00"); //$NON-NLS-1$
					activity.updatePlayPauseButtons(false);
					if (activity.loadingOverlay != null && activity.currentTimeView != null) {
						activity.loadingOverlay.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// The title is cleared unless it already reads no_track; the
					// NOW_PLAYING_TEXT_CHANGED branch below applies the same rule.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle(""); //$NON-NLS-1$
					}
				}
				// Runs after every state change, including states the switch does not list, so
				// list rows can redraw with the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			// Broadcast by the service when position changes
			else if ("com.mivorio.dev130378.app269106.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing SEEK_POSITION extra reads as 0; the time text is updated in both
					// branches, with or without a seek bar.
					int position = intent.getIntExtra("com.mivorio.dev130378.app269106.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormat.format(position));
				}
				else {
					int position = intent.getIntExtra("com.mivorio.dev130378.app269106.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormat.format(position));
				}
			}
			else if ("com.mivorio.dev130378.app269106.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows no_track. Non-empty text is blanked while the
				// service is stopped, so a stopped service with statusText "Song" gets an empty
				// title.
				if (nowPlaying != null && nowPlaying.length() != 0) {
					// Keep the title cleared while the service is stopped
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
								&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlaying = ""; //$NON-NLS-1$
					}
				}
				else {
					nowPlaying = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(nowPlaying);
			}
			// Nothing to do when the track changes
			else if ("com.mivorio.dev130378.app269106.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev130378.app269106.broadcast.ERROR".equals(action)) {
				// An error message replaces the title; a broadcast without the extra leaves the
				// title unchanged.
				String nowPlaying = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.ERROR_MESSAGE");
				if (nowPlaying != null) {
					activity.setTrackTitle(nowPlaying);
				}
			}
		}
	}
}
