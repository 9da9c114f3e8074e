/*
 * Turns audio service broadcasts into updates on the Audio61566 screen. A state change sets the
 * play and pause buttons, the blink of the time label, the seek bar and the title, then redraws
 * the rows and restarts the cache state pass. A position broadcast moves the seek bar and the time
 * text, and a title or error broadcast rewrites the track title. Every broadcast is dropped unless
 * isServicePlayingPlaylist holds, so playback of another screen's playlist never touches these
 * controls. The receiver works on the activity's package-visible fields directly, and the activity
 * registers it in onStart and removes it in onStop.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates controls, title, time and seek bar from service broadcasts, but only while the service
 * is playing this activity's playlist.
 */
public class Audio61566$AudioServiceReceiver extends BroadcastReceiver {
	final Audio61566 activity;

	public Audio61566$AudioServiceReceiver(Audio61566 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		// The check covers every action, errors included, so a failure while another playlist
		// plays never reaches this screen's title.
		if (!activity.isServicePlayingPlaylist()) {
			return;
		}
		if (AudioService.BROADCAST_STATE_CHANGED.equals(intentAction)) {
			// Enum.valueOf throws for a null or unknown name, so each state broadcast must carry
			// EXTRA_STATE with a PlaybackState name.
			PlaybackState newState = PlaybackState.valueOf(intent.getStringExtra(AudioService.EXTRA_STATE));
			switch (newState) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					activity.resetSeekBar();
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopTimeBlink();
					// The title is blanked on stop unless it already shows the no-track text,
					// which is then left in place.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.refreshControls();
					activity.stopTimeBlink();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.updateDurationDisplay();
					break;
				default:
					break;
			}
			// This runs for every state value, including the ones the switch ignores, so the rows
			// redraw on each change.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// The items' cache states follow the playback state.
			activity.updateCacheIcon();
		} else if (AudioService.BROADCAST_POSITION_CHANGED.equals(intentAction)) {
			int pos = intent.getIntExtra(AudioService.EXTRA_SEEK_POSITION, 0);
			if (activity.seekBar != null) {
				activity.seekBar.setProgress(pos);
			}
			activity.setPositionText(Audio61566.formatPlaybackPosition(pos));
		} else if (AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(intentAction)) {
			String title = intent.getStringExtra(AudioService.EXTRA_NOW_PLAYING_TEXT);
			// An empty or missing title shows the no-track text. A non-empty title that arrives
			// while the service is stopped is blanked, unless the label already shows the no-track
			// text.
			if (title == null || title.length() == 0) {
				title = activity.getString(R.string.no_track);
			} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
					&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
				title = "";
			}
			activity.setTrackTitle(title);
		} else if (AudioService.BROADCAST_ERROR.equals(intentAction)) {
			String errorMessage = intent.getStringExtra(AudioService.EXTRA_ERROR_MESSAGE);
			// A broadcast without a message leaves the title unchanged.
			if (errorMessage != null) {
				activity.setTrackTitle(errorMessage);
			}
		}
	}
}
