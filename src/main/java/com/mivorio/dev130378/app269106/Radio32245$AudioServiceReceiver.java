/*
 * Turns the audio service's broadcasts into screen updates on the owning Radio32245 activity, and
 * acts only while the service is playing that activity's own playlist. STATE_CHANGED parses a
 * PlaybackState from its extra. It then sets the title, play/pause buttons, blinking time text and
 * seek bar, and makes the list adapter redraw its rows. POSITION_CHANGED moves the seek bar and
 * time text, NOW_PLAYING_TEXT_CHANGED replaces the title, and ERROR shows the error message as the
 * title. The activity creates this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio32245$AudioServiceReceiver extends BroadcastReceiver {
	final Radio32245 owner;
    public Radio32245$AudioServiceReceiver(Radio32245 radio) {
		super();
		owner = radio;
	}
	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about another playlist are dropped here, so a player busy with a different
        // list never rewrites this screen's controls.
        if (owner.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev130378.app269106.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.STATE");
                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // PlaybackState constant, and NullPointerException if the extra is missing.
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state) {
                    // A new track is loading: show its text, switch to the pause button, stop
                    // blinking and put the position back to zero.
                    case Preparing:
                        if (owner.audioService != null) {
                            String titleText = owner.audioService.getNowPlayingText();
                            owner.setTrackTitle(titleText);
                        }
                        owner.updateControls(true);
                        owner.stopTimeBlink();
                        if (owner.seekBar!=null)
                            owner.seekBar.setProgress(0);
                        owner.setTimeText("0:00");
                        break;
                    case Stopped:
                        owner.resetSeekBar();
                        owner.updateControls(false);
                        owner.stopTimeBlink();
                        // After a stop, the title is cleared unless it is unset or already shows
                        // the no_track placeholder; in those cases it is left alone.
                        if (owner.statusText == null ||
                        	owner.statusText.equals(owner.getString(R.string.no_track))) {
                            ;
                        } else {
                        	owner.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        owner.updateNowPlaying();
                        owner.updateControls(true);
                        owner.stopTimeBlink();
                        break;
                    // Paused keeps the play button visible and makes the time text blink to mark
                    // the pause.
                    case Paused:
                        owner.updateControls(false);
                        owner.startTimeBlink();
            			break;
                    default:
                        break;
                }
                // Runs after every state change so that rows showing the playback state redraw.
                BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev130378.app269106.broadcast.POSITION_CHANGED".equals(action)) {
	            // The seek bar reference is null after the activity's onStop, so only the time
	            // text moves then; a missing position extra reads as 0.
	            if (owner.seekBar != null) {
	                int pos = intent.getIntExtra("com.mivorio.dev130378.app269106.extra.SEEK_POSITION", 0);
	                owner.seekBar.setProgress(pos);
	                owner.setTimeText(TimeFormat.format(pos));
	            } else {
	                int pos = intent.getIntExtra("com.mivorio.dev130378.app269106.extra.SEEK_POSITION", 0);
	                owner.setTimeText(TimeFormat.format(pos));
	            }
	        } else if ("com.mivorio.dev130378.app269106.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String titleText = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no_track string. If the service is stopped
                // and the title is not already that placeholder, the title is cleared instead,
                // which matches the Stopped branch above.
                if (titleText == null || titleText.length() == 0) {
                    titleText = owner.getString(R.string.no_track);
                } else if ((owner.audioService != null) && (owner.audioService.getState() == PlaybackState.Stopped) && (owner.statusText != null) && (!owner.statusText.equals(owner.getString(R.string.no_track)))){
                    titleText = "";
                }  
                owner.setTrackTitle(titleText);
            } else if (!"com.mivorio.dev130378.app269106.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev130378.app269106.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches this branch; TRACK_CHANGED is excluded by the test and gets
                // no handling. A null message leaves the title unchanged.
                String titleText = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.ERROR_MESSAGE");
                if (titleText != null) {
                	owner.setTrackTitle(titleText);
                }
            }
        }
    }
}
