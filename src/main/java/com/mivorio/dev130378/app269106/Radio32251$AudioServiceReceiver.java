/*
 * Receives playback broadcasts from the audio service and mirrors them into the activity's
 * controls, but only while the activity's playlist is the one the service is playing. State
 * changes switch the play and pause buttons, the time text and its blinking, then redraw the list.
 * Position changes update the seek bar and time, now-playing text changes set the title, and error
 * broadcasts put the message in the title. It keeps the activity given to its constructor and
 * reads its package-private fields such as audioService, seekBar and statusText directly;
 * Radio32251 registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio32251$AudioServiceReceiver extends BroadcastReceiver {
	final Radio32251 activity;

	public Radio32251$AudioServiceReceiver(Radio32251 radio) {
		activity = radio;
	}

 		@Override
 		public void onReceive(Context context, Intent intent) {
             String action = intent.getAction();
             // Broadcasts arriving while the service plays a different playlist, or none, are
             // dropped entirely, errors included.
             if (activity.isPlayingThisPlaylist()) {
	             if ("com.mivorio.dev130378.app269106.broadcast.STATE_CHANGED".equals(action)) {
	                 String stateString = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.STATE");
	                 // The STATE extra is used unchecked, so a missing or unknown name makes
	                 // valueOf throw.
	                 PlaybackState state = PlaybackState.valueOf(stateString);
		            switch (state) {
		            // Preparing shows the pause button, stops any pause blink and rewinds seek bar
		            // and time to zero; the title is taken from the service only when it is bound.
		            case Preparing:
	                	if (activity.audioService != null) {
	                		activity.setTrackTitle(activity.audioService.getNowPlayingText());
	                	}
	                	activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
	                	if (activity.seekBar != null) {
	                		activity.seekBar.setProgress(0);
	                	}
						activity.setTimeText("0:00");
	                	break;
		            // Stopped rewinds the position and shows the play button; the title is blanked
		            // unless it currently reads the no_track text, so that placeholder stays.
		            case Stopped:
		            	activity.resetPosition();
		            	activity.updatePlayPauseButtons(false);
						activity.stopTimeBlink();
		            	if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
		            		activity.setTrackTitle("");
		            	}
		            	break;
		            case Playing:
		            	activity.updateNowPlaying();
		            	activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
		            	break;
		            // Paused keeps the current time on screen but makes it blink.
		            case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startTimeBlink();
		            	break;
		            default:
		            	break;
		            }
	                // The list is redrawn after every state change, whatever the state was.
	                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	                if (adapter != null) {
	                    adapter.notifyDataSetChanged();
	                }
	            } else if ("com.mivorio.dev130378.app269106.broadcast.POSITION_CHANGED".equals(action)) {
	            	// SEEK_POSITION defaults to 0 when absent; without a seek bar only the time
	            	// text is updated.
	            	if (activity.seekBar != null) {
	            		int position = intent.getIntExtra("com.mivorio.dev130378.app269106.extra.SEEK_POSITION", 0);
	            		activity.seekBar.setProgress(position);
	            		activity.setTimeText(TimeFormat.format(position));
	            	} else {
	            		int position = intent.getIntExtra("com.mivorio.dev130378.app269106.extra.SEEK_POSITION", 0);
	            		activity.setTimeText(TimeFormat.format(position));
	            	}
	            } else if ("com.mivorio.dev130378.app269106.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	            	String nowPlayingText = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.NOW_PLAYING_TEXT");
	            	// A missing or empty text becomes the no_track string; a non-empty text while
	            	// the service is stopped is blanked unless the title already shows no_track.
	            	if (nowPlayingText == null || nowPlayingText.length() == 0) {
	            		nowPlayingText = activity.getString(R.string.no_track);
	            	} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
	            		if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
	            			nowPlayingText = "";
	            		}
	            	}
	            	activity.setTrackTitle(nowPlayingText);
	            } else if (!"com.mivorio.dev130378.app269106.broadcast.TRACK_CHANGED".equals(action)
	            		&& "com.mivorio.dev130378.app269106.broadcast.ERROR".equals(action)) {
            		// Reached only for ERROR, since TRACK_CHANGED takes no branch at all; a
            		// missing message leaves the title as it was.
            		String errorMessage = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.ERROR_MESSAGE");
            		if (errorMessage != null) {
            			activity.setTrackTitle(errorMessage);
            		}
	            }
            }
     	}
}
