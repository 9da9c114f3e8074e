/*
 * Turns the audio service's broadcasts into updates of the player screen, but only while
 * Radio32244 reports that the service is playing this screen's own playlist; broadcasts about any
 * other playlist are dropped. A state change adjusts the title, the play/pause buttons, the
 * paused-time blinking and the seek position, then redraws the list rows. A position change moves
 * the seek bar and time, and a now-playing or error broadcast rewrites the title. Each branch
 * works on the activity's package-visible fields and its static helpers, using the activity passed
 * to the constructor.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio32244$AudioServiceReceiver extends BroadcastReceiver {
	final Radio32244 activity;
	
	public Radio32244$AudioServiceReceiver(Radio32244 activity) {
		this.activity = activity;
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        // Checked once per broadcast; when false the whole intent is ignored, so the screen never
        // shows another playlist's state or position.
        boolean servicePlayingPlaylist = activity.isServicePlayingPlaylist();
        if (servicePlayingPlaylist) {
            if ("com.mivorio.dev130378.app269106.broadcast.STATE_CHANGED".equals(intentAction)) {
	            String stateName = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.STATE");
	            // valueOf throws IllegalArgumentException for a name that is not a PlaybackState
	            // constant and NullPointerException when the extra is absent.
	            PlaybackState newState = PlaybackState.valueOf(stateName);
	            switch (newState) {
	                // Preparing counts as started: the pause button shows, blinking stops, and the
	                // time and seek bar go back to 0:00 before the first position broadcast
	                // arrives.
	                case Preparing:
	                	if (activity.audioService != null) {
	                		activity.setTrackTitle(activity.audioService.getNowPlayingText());
	                	}
	                    Radio32244.refreshPlayPauseButtons(activity, true);
	                    Radio32244.stopTimeBlink(activity);
	                	if (activity.seekBar != null) {
	                		activity.seekBar.setProgress(0);
	                	}
	                	Radio32244.updateCurrentTime(activity, "0:00");
	            		break;
	                case Stopped: {
	                	Radio32244.resetSeekBar(activity);
	                	Radio32244.refreshPlayPauseButtons(activity, false);
	                	Radio32244.stopTimeBlink(activity);
	                	if (activity.statusText != null) {
	                		// A title equal to the no_track string is kept; any other title is
	                		// blanked once playback stops.
	                		if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
				            	activity.setTrackTitle("");
	                		}
	                	}
		            	break;
		            }
	                case Playing: {
		            	activity.updateNowPlaying();
	                	Radio32244.refreshPlayPauseButtons(activity, true);
	                	Radio32244.stopTimeBlink(activity);
		            	break;
		            }
	                case Paused: {
	                	Radio32244.refreshPlayPauseButtons(activity, false);
	                	Radio32244.startTimeBlink(activity);
		            	break;
		            }
	                default:
	                	break;
	            }
	            // Runs after every state, including the ones the switch ignores, so the rows can
	            // redraw their per-track state.
	            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
	            if (adapter != null) {
	            	adapter.notifyDataSetChanged();
	            }
	        } else if ("com.mivorio.dev130378.app269106.broadcast.POSITION_CHANGED".equals(intentAction)) {
	            // An absent extra counts as position 0; the time text is updated whether or not a
	            // seek bar was found.
	            if (activity.seekBar != null) {
	                int pos = intent.getIntExtra("com.mivorio.dev130378.app269106.extra.SEEK_POSITION", 0);
	                activity.seekBar.setProgress(pos);
	                Radio32244.updateCurrentTime(activity, Radio32244.formatTime(pos));
	            } else {
	                int pos = intent.getIntExtra("com.mivorio.dev130378.app269106.extra.SEEK_POSITION", 0);
	                Radio32244.updateCurrentTime(activity, Radio32244.formatTime(pos));
	            }
	        } else if ("com.mivorio.dev130378.app269106.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
	            String title = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.NOW_PLAYING_TEXT");
	            // An empty or absent text falls back to the no_track string.
	            if (title == null || title.length() == 0) {
	            	title = activity.getString(R.string.no_track);
	            } else {
	                // While the service is stopped, a new non-empty text still blanks the title
	                // unless it currently shows no_track, matching the Stopped branch above.
	                if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
	                    if (activity.statusText != null) {
	                        if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
	                        	title = "";
	                        }
	                    }
	                }
	            }
	            activity.setTrackTitle(title);
	    	} else if ("com.mivorio.dev130378.app269106.broadcast.TRACK_CHANGED".equals(intentAction)) {
	    	} else if ("com.mivorio.dev130378.app269106.broadcast.ERROR".equals(intentAction)) {
	    		String errorMessage = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.ERROR_MESSAGE");
	    		// An error broadcast without a message leaves the title as it is.
	    		if (errorMessage != null) {
	    			activity.setTrackTitle(errorMessage);
	    		}
	    	}
        }
    }
}
