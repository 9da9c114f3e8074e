/*
 * Turns playback broadcasts from the audio service into updates of the owning screen: the title,
 * the play and pause buttons, the seek bar, the elapsed time and the blinking of the time display.
 * A broadcast is dropped unless the screen's playlist is the one the service holds, as decided by
 * isPlaylistActive. The action string picks a branch, and every state change also redraws the list
 * rows. The receiver reads and writes the screen's package-visible fields directly.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio52971$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Screen whose views and fields each branch updates; it is set once by the constructor.
     */
    final Radio52971 activity;

    public Radio52971$AudioServiceReceiver(Radio52971 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Broadcasts about another playlist are ignored, so playback started elsewhere does not
        // overwrite this screen's title or time.
        if (activity.isPlaylistActive()) {
            if ("com.mivorio.dev130378.app269106.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.STATE");
                // Enum valueOf throws IllegalArgumentException for a name that matches no
                // PlaybackState constant, and NullPointerException when the extra is absent.
                switch (PlaybackState.valueOf(stateStr)) {
                // A new track is loading: show its title and the pause button, stop any pause
                // blink so the time stays visible, and rewind the seek bar and time to 0:00.
                case Preparing: {
                    if (activity.audioService != null) {
                        String titleString = activity.audioService.getNowPlayingText();
                        activity.setTrackTitle(titleString);
                    }
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressHelper != null && activity.currentTimeView != null) {
                        activity.progressHelper.stopBlinking();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    if (activity.seekBar != null) activity.seekBar.setProgress(0);
                    activity.setCurrentTime("0:00");
                    break;
                }
                // The seek bar is looked up again here because onStop clears the cached reference.
                case Stopped: {
                    if (activity.seekBar == null) activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    if (activity.seekBar != null) activity.seekBar.setProgress(0);
                    activity.setCurrentTime("0:00");
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressHelper != null && activity.currentTimeView != null) {
                        activity.progressHelper.stopBlinking();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    // The title is cleared only when it holds something other than the no-track
                    // text; a null title or the no-track text is left as it is.
                    if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) ;
                    else {
                        activity.setTrackTitle("");
                    }
                    break;
                }
                // updatePlaybackUi restarts the position ticker, and the blink is stopped so the
                // time text stays shown while playing.
                case Playing: {
                    activity.updatePlaybackUi();
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressHelper != null && activity.currentTimeView != null) {
                        activity.progressHelper.stopBlinking();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                // Paused shows the play button and blinks the elapsed time until a Preparing,
                // Playing or Stopped state stops the blink.
                case Paused: {
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressHelper != null) {
                        activity.progressHelper.startBlinking();
                    }
                    break;
                }
                default:
                    break;
                }
                // Every state change redraws the rows; the adapter is cast to BaseAdapter to reach
                // notifyDataSetChanged.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev130378.app269106.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0 when absent; both branches show it as text, and
                // only the first one also moves the seek bar.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev130378.app269106.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormat.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev130378.app269106.extra.SEEK_POSITION", 0);
                    activity.setCurrentTime(TimeFormat.format(position));
                }
            } else if ("com.mivorio.dev130378.app269106.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.NOW_PLAYING_TEXT");
                // An empty or absent text shows the no-track string; otherwise, while the service
                // is stopped and the title differs from that string, the title is blanked instead,
                // in line with the Stopped branch above.
                if (nowPlaying == null || nowPlaying.length() == 0) nowPlaying = activity.getString(R.string.no_track);
                else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped &&
                    activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    nowPlaying = "";
                activity.setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev130378.app269106.broadcast.TRACK_CHANGED".equals(action)) {}
            else if ("com.mivorio.dev130378.app269106.broadcast.ERROR".equals(action)) {
                // Error text replaces the title; a broadcast without the message extra changes
                // nothing.
                String errorStr = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.ERROR_MESSAGE");
                if (errorStr != null) activity.setTrackTitle(errorStr);
            }
        }
    }
}
