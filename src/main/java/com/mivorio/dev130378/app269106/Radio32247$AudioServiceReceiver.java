/*
 * Updates the activity's track title, play time, seek bar, play and pause buttons and pause
 * blinking from audio service broadcasts. Every broadcast is dropped unless
 * isPlayingThisPlaylist() says the service holds the activity's playlist, so another screen's
 * playback never touches these controls. The receiver reads and writes the activity's
 * package-level fields directly and calls its setters, so each branch null-checks the views first.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Handles Audio Service broadcast events. 
 */
public class Radio32247$AudioServiceReceiver extends BroadcastReceiver {

	/** The activity getting the events. */
	final Radio32247 activity;
	

	/**
	 * Creates the receiver.
	 * 
	 * @param activity The activity getting the events.
	 */
	public Radio32247$AudioServiceReceiver(Radio32247 activity) {
		this.activity = activity;
	}
	

	/**
	 * Updates the activity from the state of the audio service.
	 * 
	 * @param context The context for this receiver to operate in.
	 * @param intent The broadcast event.
	 */
	@Override
    public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
    	// only update the UI when the service plays this playlist
    	if (activity.isPlayingThisPlaylist()) {
        	if ("com.mivorio.dev130378.app269106.broadcast.STATE_CHANGED".equals(action)) {
        		String value = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.STATE");
                // A missing STATE extra or a name that is not a PlaybackState constant makes
                // valueOf throw, and nothing here catches it.
                PlaybackState state = PlaybackState.valueOf(value);
                switch (state) {
                // A new track is loading, so the title comes from the service, the pause button
                // shows and the seek bar and time restart at "0:00".
                case Preparing:
                	if (activity.audioService != null) {
				        activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
    	            activity.updatePlayButtons(true);
                    // Blinking is stopped and the time made visible only when both the overlay and
                    // the time view exist.
                    if (activity.progressOverlay != null) {
                        if (activity.currentTimeView != null) {
                            activity.progressOverlay.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (activity.seekBar != null) {
                	    activity.seekBar.setProgress(0);
                    }
                	value = "0:00";
                	activity.setTimeText(value);
                	break;
                case Playing:
	                activity.updateNowPlaying();
	        	    activity.updatePlayButtons(true);
                    if (activity.progressOverlay != null) {
                        if (activity.currentTimeView != null) {
                            activity.progressOverlay.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                    }
	            	break;
                // The time and seek bar are left where they are; the blinking overlay marks the
                // pause instead.
                case Paused: 
            	    activity.updatePlayButtons(false);
                    if (activity.progressOverlay != null) {
                        activity.progressOverlay.startBlinking();
                    }
                    break;
                case Stopped: // reset the play head and status text
                	// The activity's onStop sets seekBar to null, so it is looked up again here
                	// before the play head is reset.
                	if (activity.seekBar == null) {
                        activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                	}
                    if (activity.seekBar != null) {
                	    activity.seekBar.setProgress(0);
                    }
                	value = "0:00";
                	activity.setTimeText(value);
    	            activity.updatePlayButtons(false);
                    if (activity.progressOverlay != null) {
                        if (activity.currentTimeView != null) {
                            activity.progressOverlay.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                    }
    				// A null status, or one equal to the no_track string, is kept; any other
    				// title, such as the last track's name, is cleared to "".
    				if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
        				// leave the status text
    				} else {
        				// erase the status text
        				activity.setTrackTitle("");
    				}
                    break;
                default: break;
                }
                // notify the activity adapter of any playlist state change
                final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
	    			adapter.notifyDataSetChanged();
                }
	        } else if ("com.mivorio.dev130378.app269106.broadcast.POSITION_CHANGED".equals(action)) {
                // A missing position extra reads as 0, which sets the time to
                // TimeFormat.format(0); the time text is updated even when the seek bar was not
                // found.
                if (activity.seekBar != null) {
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app269106.extra.SEEK_POSITION", 0);
    	            activity.seekBar.setProgress(seekPosition);
                	final String position = TimeFormat.format(seekPosition);
                    activity.setTimeText(position);
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app269106.extra.SEEK_POSITION", 0);
                	final String position = TimeFormat.format(seekPosition);
	                activity.setTimeText(position);
                }
	        } else if ("com.mivorio.dev130378.app269106.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.NOW_PLAYING_TEXT");
				// An empty or missing title shows the no_track string; a real title sent while the
				// service is stopped is blanked unless the current status is null or no_track,
				// matching the Stopped case above.
				if (title == null || title.length() == 0) {
					title = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
    				if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
        				// leave the status text
    				} else {
        				// erase the status text
        				title = "";
    				}
				}
				activity.setTrackTitle(title);
	        } else if ("com.mivorio.dev130378.app269106.broadcast.ERROR".equals(action)) {
            	final String error = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.ERROR_MESSAGE");
            	// A missing message leaves the current title unchanged.
            	if (error != null) {
                    activity.setTrackTitle(error);
            	}
            }
        }
	}
}
