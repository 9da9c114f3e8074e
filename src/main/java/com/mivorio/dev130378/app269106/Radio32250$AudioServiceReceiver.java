/*
 * Mirrors playback broadcasts from the audio service onto the Radio32250 screen, but only while
 * the service is playing the activity's own playlist. Each broadcast is matched by its action
 * string. STATE_CHANGED sets the title, the play/pause buttons and the time blinking for each
 * PlaybackState, then redraws the list rows. POSITION_CHANGED moves the seek bar and the elapsed
 * time. NOW_PLAYING_TEXT_CHANGED and ERROR replace the title text.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio32250$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio32250 radio;

	public Radio32250$AudioServiceReceiver(Radio32250 r) {
		radio = r;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		String action = intent.getAction();

		// Nothing is shown until the service is bound and holds this activity's playlist;
		// isServicePlayingPlaylist is false while either side is null.
		if(radio.isServicePlayingPlaylist()) {
			if("com.mivorio.dev130378.app269106.broadcast.STATE_CHANGED".equals(action)) {
				String playbackState = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.STATE");
				// The STATE extra must hold the name of a PlaybackState constant; valueOf throws
				// for any other value.
				switch(PlaybackState.valueOf(playbackState))
				{
				case Preparing :
					if(radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayPauseButtons(true);
					radio.stopTimeBlinking();
					if(radio.seekBar != null) radio.seekBar.setProgress(0);
					radio.setTimeText("0:00");
					break;
				case Stopped :
					radio.resetProgress();
					radio.updatePlayPauseButtons(false);
					radio.stopTimeBlinking();
					// On stop the title is blanked, unless it already shows the no_track text,
					// which then stays.
					if(radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
						radio.setTrackTitle("");
					break;
				case Playing :
					radio.refreshNowPlaying();
					radio.updatePlayPauseButtons(true);
					radio.stopTimeBlinking();
					break;
				case Paused :
					radio.updatePlayPauseButtons(false);
					radio.startTimeBlinking();
					break;
				default :
					break;
				}

				// Every state change redraws the rows, so the list's view of the current track
				// follows playback.
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if("com.mivorio.dev130378.app269106.broadcast.POSITION_CHANGED".equals(action)) {
				if(radio.seekBar != null) {
					// The position defaults to 0 when the extra is missing; without a seek bar
					// only the time text changes.
					int position = intent.getIntExtra("com.mivorio.dev130378.app269106.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setTimeText(Radio32250.formatTime(position));
				}
				else {
					int position = intent.getIntExtra("com.mivorio.dev130378.app269106.extra.SEEK_POSITION", 0);
					radio.setTimeText(Radio32250.formatTime(position));
				}
			}
			else if("com.mivorio.dev130378.app269106.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows no_track. While the service is stopped, a real text
				// is blanked instead, unless no_track is already showing, in which case the text
				// is shown.
				if(message == null || message.length() == 0)
					message = radio.getString(R.string.no_track);
				else if(radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
					message = "";
				radio.setTrackTitle(message);
			}
			else if("com.mivorio.dev130378.app269106.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if("com.mivorio.dev130378.app269106.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.ERROR_MESSAGE");
				// A null error message leaves the current title unchanged.
				if(message != null) {
					radio.setTrackTitle(message);
				}
			}
		}
	}
}
