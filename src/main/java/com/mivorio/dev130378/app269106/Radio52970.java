/*
 * Shows a radio playlist as a list and drives playback through a bound audio service, sending it
 * play, pause, stop, previous and next requests as intents addressed to the service's own class.
 * The playlist is either built at once from resource arrays or, when it is expandable, loaded,
 * expanded and saved by a separate playlist manager service that reports back through broadcasts.
 * onStart binds the service and registers three receivers, and onStop unbinds and unregisters
 * them, so the receivers exist only between those two calls. AudioServiceReceiver keeps the title,
 * time, seek bar and play/pause buttons in step with playback while this screen's playlist is the
 * one being played. Track details are fetched by background tasks started from onPrepareDialog and
 * shown in a dialog whose field values survive recreation through the saved instance state.
 */
package com.mivorio.dev130378.app269106;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener, so one onClick dispatches every playback control by view
 * id; onCreate hands this listener to each control it finds in the layout.
 */
public class Radio52970 extends SherlockListActivity implements View.OnClickListener {
    private static boolean enabled = true;
    /**
     * Shared by every instance of the screen; onCreate asks it for the home button icon by the
     * name "button_grid".
     */
    private static com.mivorio.dev130378.app269106.IconResolver iconResolver = new com.mivorio.dev130378.app269106.IconResolver();

    /**
     * -1 marks the style as not yet resolved; onCreate asks ActivityHelper for it only while it
     * still holds -1, and the same value is passed on to the action bar theming and to the app
     * title lookup used in share text.
     */
    int themeStyle = -1;

    /**
     * Overwritten in onStart from PodcastPreferences each time the screen becomes visible.
     */
    private com.mivorio.dev130378.app269106.PlayerType playerType = PlayerType.STREAM;

    /**
     * The list this screen shows. It stays null until onCreate builds it from resources or a
     * playlist manager broadcast hands one over, so nearly every method checks it for null before
     * use.
     */
    com.mivorio.dev130378.app269106.Playlist playlist;

    /**
     * Audio service.
     */
    com.mivorio.dev130378.app269106.AudioService audioService;

    /**
     * Created and registered in onStart only while null, and unregistered and set back to null in
     * onStop, so a receiver is never registered twice.
     */
    private com.mivorio.dev130378.app269106.Radio52970.AudioServiceReceiver audioServiceReceiver;

    boolean audioServiceConnected;

    /**
     * Audio cache service.
     */
    com.mivorio.dev130378.app269106.AudioCacheService audioCacheService;

    /**
     * Created once and then reused by showToast, so a fresh message replaces the text of the toast
     * already on screen instead of queueing another one.
     */
    private Toast toast = null;

    /**
     * Cleared in onStop right after unbindService; together with serviceBinding it keeps onStart
     * from binding a second time while a bind is still pending.
     */
    boolean serviceBound = false;

    /**
     * Set just before each bindService call in onStart and playTrack, and cleared in onStop along
     * with serviceBound.
     */
    private boolean serviceBinding = false;

    private com.mivorio.dev130378.app269106.Radio52970.SetRingtoneReceiver ringtoneReceiver;

    /**
     * These permission flags are checked twice: when building the context menu and again when
     * handling a chosen entry, so an entry is refused even if it somehow arrives while its flag is
     * false.
     */
    private boolean ringtoneAllowed = false;

    private boolean notificationAllowed = false;

    private boolean alarmAllowed = false;

    private boolean shareAllowed = true;

    /**
     * Decides whether the options menu keeps the share item with its action provider or removes
     * it.
     */
    private boolean shareEnabled = false;

    boolean liveStreamMode = false;

    /**
     * Created with the activity, so posted runnables for track info results, errors and clearing
     * run back on the thread that builds the activity.
     */
    private final Handler handler = new Handler();

    /**
     * Recorded from the default display at the end of onCreate.
     */
    private int rotation = -1;
    private com.mivorio.dev130378.app269106.Radio52970.PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Cancelled and cleared in onStop.
     */
    private com.mivorio.dev130378.app269106.Cancellable loadTask;

    /**
     * Reset to false in onCreate; refreshList consumes it to start playback at index 0 once a
     * playlist and the service are both present, then clears it.
     */
    boolean refreshPending;
    /**
     * Carries the list's scroll state from onRestoreInstanceState to onResume, where it is applied
     * once and then cleared so later resumes do not jump back.
     */
    private Parcelable listState;

    /**
     * Non-null only when onCreateOptionsMenu kept the refresh item; showRefreshProgress and
     * hideRefreshProgress swap its action view between a spinner and nothing.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the refresh item existed, so onCreateOptionsMenu can
     * show the spinner once the item is created; it is also saved across recreation.
     */
    private boolean progressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; set when the playlist is expandable and
     * saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Decides whether onStop saves the playlist and onRestart reloads or re-expands it; saved
     * across recreation.
     */
    private boolean playlistExpandable;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;

    /**
     * Together with the trackInfo fields below, restored in onCreate and written out in
     * onSaveInstanceState; onPrepareDialog fills the info dialog only while this is true.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the info dialog's scroll view, read when state is saved and reapplied by a
     * posted scrollTo after the dialog is refilled.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * The item whose details are being fetched. It is set before the progress dialog is shown,
     * cleared by showTrackInfo or by a failed asset open, and saved as a parcelable so a recreated
     * activity can tell a fetch was under way.
     */
    com.mivorio.dev130378.app269106.AudioItem pendingTrackItem;
    private View trackInfoView;
    /**
     * The running details task; cancelled and cleared in onDestroy.
     */
    com.mivorio.dev130378.app269106.Cancellable trackInfoTask;

    /**
     * Volatile so a value written on another thread is seen here. isNewHtml compares stream URIs
     * against it, and it is saved under the "LastBad7Html" key.
     */
    volatile String lastHtml;

    com.mivorio.dev130378.app269106.CacheStore pendingTask;

    /**
     * Drives the blinking of the paused time display; startBlinking and stopBlinking delegate to
     * it.
     */
    com.mivorio.dev130378.app269106.ProgressHelper frostingHelper = new com.mivorio.dev130378.app269106.ProgressHelper(new Radio52970BlinkRunnable(this));

    /**
     * Added to adapter positions to turn them into playlist indexes, and subtracted when selecting
     * a list row from a playlist index.
     */
    private int listOffset;

    /**
     * The last title passed to setTrackTitle, kept even when no title view exists, saved in the
     * instance state and compared with the no_track string by the receivers.
     */
    String statusText;

    /**
     * Current playback time view.
     */
    TextView timeCurrentView;

    private ImageView coverView;

    private TextView trackTitleView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    /**
     * Found lazily by resetProgress and set to null in onStop, so position broadcasts only move it
     * once it has been looked up again.
     */
    SeekBar seekBar;

    /**
     * Posted on the time view with a one second delay by refreshPlaybackUi while playback is
     * running.
     */
    Runnable progressRunnable = new Radio52970ProgressUpdateRunnable(this);

    /**
     * True only for a non-null string that differs from lastHtml; null is never new. With lastHtml
     * "a", "b" is new while "a" and null are not.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(this.lastHtml);
    }

    /**
     * Moves the playlist cursor first, then asks the service to play that index. Without a list
     * item or without a service it returns after the cursor has already moved.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The index is read straight from the adapter, so it must be a valid adapter position.
        com.mivorio.dev130378.app269106.AudioItem song = (com.mivorio.dev130378.app269106.AudioItem) getListAdapter().getItem(index);
        if (song == null) {
            return;
        }

        if (audioService == null) {
            return;
        }

        // The service gets this playlist before the play intent is sent, so the intent's track
        // index refers to this list.
        audioService.setPlaylist(playlist);
        audioService.setPlayerType(3);
        audioService.setAutoResume(false);

        Intent intent =
            new Intent(audioService.getPlayAction(),
                null,
                this,
                audioService.getClass());
        intent.putExtra("com.mivorio.dev130378.app269106.extra.TRACK_INDEX", index);
        startService(intent);

        // Dropping the cached view makes refreshPlaybackUi set the now-playing title again, since
        // it writes the title only while this field is null, and makes setTrackTitle look the view
        // up afresh.
        trackTitleView = null;

        // When not yet bound, the play intent also serves as the bind intent and the connection
        // callback takes over; when bound, the controls are refreshed at once.
        if ( !serviceBound) {
            serviceBinding = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            refreshPlaybackUi();
        }

    }

    @Override
    public void onClick(View v)
    {
        if (v == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.play)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.setPlayerType(3);
                Intent intent =
                    new Intent(audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass());
                // Play resumes at the playlist's current index, or at 0 when there is no playlist.
                int intStartIndex;
                if (this.playlist != null) {
                    intStartIndex = this.playlist.getCurrentIndex();
                } else {
                    intStartIndex = 0;
                }
                intent.putExtra("com.mivorio.dev130378.app269106.extra.TRACK_INDEX", intStartIndex);
                intent.putExtra("com.mivorio.dev130378.app269106.extra.PLAYER_TYPE", 3);
                startService(intent);

            }
        }
        else if (id == R.id.pause)
        {
            if (audioService != null)
            {
                Intent intent =
                    new Intent(audioService.getPauseAction(),
                        null,
                        this,
                        audioService.getClass());
                
                startService(intent);
            }
        }
        else if (id == R.id.stop)
        {
            if (audioService != null)
            {
                Intent intent =
                    new Intent(audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass());
                
                startService(intent);
            }
        }
        else if (id == R.id.prev) {
            // When the service is playing this list, the service moves to the previous track;
            // otherwise only the local cursor moves and the rows are redrawn so the highlight
            // follows, with no playback started.
            if (isPlayingPlaylist()) {
                Intent intent =
                    new Intent(audioService.getPreviousAction(),
                        null,
                        this,
                        audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();

                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Without a playlist there is nothing to move through, so the user is told
                // instead.
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

        }
        else if (id == R.id.next) {
            // Same split as previous: service step while this list plays, otherwise a manual
            // cursor move and a redraw.
            if (isPlayingPlaylist()) {
                Intent intent =
                    new Intent(audioService.getNextAction(),
                        null,
                        this,
                        audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.next(com.mivorio.dev130378.app269106.NextMode.MANUAL);

                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle_box)
        {
            // Any order other than SEQUENTIAL is treated as shuffled, so one tap switches between
            // the two and toasts the new state.
            if (this.getPlaylistMode() == com.mivorio.dev130378.app269106.PlayOrder.SEQUENTIAL) {
                this.setPlaylistMode(com.mivorio.dev130378.app269106.PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            } else {
                this.setPlaylistMode(com.mivorio.dev130378.app269106.PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat_box)
        {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the mode
            // reads as OFF, so the first tap selects ONE_TRACK.
            com.mivorio.dev130378.app269106.RepeatMode mode = playlist != null ? playlist.getRepeatMode() : com.mivorio.dev130378.app269106.RepeatMode.OFF;
            switch (mode) {
                case OFF:
                    setRepeatMode(com.mivorio.dev130378.app269106.RepeatMode.ONE_TRACK,
                        this.getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(com.mivorio.dev130378.app269106.RepeatMode.ALL_TRACKS,
                        this.getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(com.mivorio.dev130378.app269106.RepeatMode.OFF,
                        this.getString(R.string.repeat_is_off));
                    break;
            }
        }
    }

    /**
     * Null or empty messages are ignored; otherwise the single reused toast gets the new text and
     * is shown again.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * True only when both the service and a local playlist exist and the service's playlist is the
     * same list as this one; most playback controls and receivers depend on it.
     */
    final boolean isPlayingPlaylist()
    {
        return (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()));
    }

    /**
     * Builds a share line from the item. Title "Song", artist "A", no album, year "1999" gives
     * "Song (A, 1999)", followed by a space and the URI when the item shows its URI. An item
     * without a title falls back to its URI or an empty string, and the result is always passed
     * through the listening_to format.
     */
    private String describeTrack(com.mivorio.dev130378.app269106.AudioItem audioItem)
    {
        String itemStr;

        if (audioItem == null) {
            itemStr = "";
        } else {

            String songTitle = audioItem.getTitle();
            if (songTitle != null && songTitle.length() > 0) {
                itemStr = songTitle;

                final String songArtist = audioItem.getArtist();
                final String songAlbum = audioItem.getAlbum();
                final String songYear = audioItem.getYear();

                final boolean hasArtist = (songArtist != null && songArtist.length() > 0);
                final boolean hasAlbum = (songAlbum != null && songAlbum.length() > 0);
                final boolean hasYear = (songYear != null && songYear.length() > 0);

                // Extra fields go in one parenthesis, joined with ", " in the order artist, album,
                // year, leaving out any that are null or empty.
                if (hasArtist || hasAlbum || hasYear) {
                    itemStr += " (";
                    if (hasArtist) {
                        itemStr += songArtist;
                        if (hasAlbum) {
                            itemStr += ", " + songAlbum;
                        }
                        if (hasYear) {
                            itemStr += ", " + songYear;
                        }
                    } else if (hasAlbum) {
                        itemStr += songAlbum;
                        if (hasYear) {
                            itemStr += ", " + songYear;
                        }
                    } else if (hasYear) {
                        itemStr += songYear;
                    }

                    itemStr += ")";
                }

                if (audioItem.showsUri()) {
                    if (itemStr.length() > 0) {
                        itemStr += " ";
                    }
                    itemStr = itemStr + audioItem.getUri();
                }
            } else {
                // Untitled items are described by URI alone, with no artist, album or year.
                String fileName = audioItem.getUri();
                if (fileName != null && fileName.length() > 0) {
                    itemStr = audioItem.getUri();
                } else {
                    itemStr = "";
                }
            }
        }

        return getString(R.string.listening_to, itemStr);
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException, and the callers here pass only those three constants.
     */
    private String ringtoneTypeName(int ringtoneType)
    {
        String ringtoneTypeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneTypeName;
    }

    /**
     * Checks in order: mounted external storage, a playlist, a valid item, not a live stream, and
     * for ringtones a phone radio; the first failing check shows a toast and nothing is started.
     */
    private void setAsRingtone(int index, int ringtoneType)
    {
        // make sure external storage is available
        final String externalStorageState = Environment.getExternalStorageState();
        final boolean isMounted = Environment.MEDIA_MOUNTED.equals(externalStorageState);
        if (!isMounted) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        // Reads the field once so every later step works with the same list.
        com.mivorio.dev130378.app269106.Playlist playlist = this.playlist;
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        // An invalid index yields null and ends in the could-not-get-item toast rather than an
        // exception.
        final com.mivorio.dev130378.app269106.AudioItem audioItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
        if(audioItem != null) {
            if (audioItem.getSource().isLiveStream()) {
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            } else if (!hasPhoneRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            } else {
                // The actual work happens in SetRingtoneService, which gets the item, the playlist
                // folder and the ringtone type as extras.
                final Intent intent = new Intent(this, com.mivorio.dev130378.app269106.SetRingtoneService.class);
                intent.putExtra("com.mivorio.dev130378.app269106.SetRingtoneService.AUDIO_ITEM", audioItem);
                intent.putExtra("com.mivorio.dev130378.app269106.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                intent.putExtra("com.mivorio.dev130378.app269106.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(intent);
            }
        } else {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A missing TelephonyManager is treated as having a phone radio; otherwise any phone type
     * other than PHONE_TYPE_NONE counts.
     */
    private boolean hasPhoneRadio() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        return (tm == null) || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks share text in order: the service's now-playing text plus the item URI when it shows
     * one, else a description of the playlist's current item, else the app title. The result is a
     * plain text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String message = "";
        if (audioService != null && audioService.hasTrack()) {
            final String trackName = audioService.getNowPlayingText();
            // The placeholder no_track text is not shared as if it were a title.
            if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, trackName);
            }
            com.mivorio.dev130378.app269106.AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.showsUri()) {
                if (message.length() > 0) {
                    message += " ";
                }
                message = message + audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            message = describeTrack(playlist.getCurrentItem());
        }

        // Any path that produced no text falls back to naming the app.
        if (message.length() == 0) {
            message = getString(R.string.listening_to, com.mivorio.dev130378.app269106.ActivityHelper.getAppTitle(this, themeStyle));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);

        return intent;
    }

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts and
     * unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        final com.mivorio.dev130378.app269106.Radio52970 activity;

        public SetRingtoneReceiver(final com.mivorio.dev130378.app269106.Radio52970 activity)
        {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!"com.mivorio.dev130378.app269106.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev130378.app269106.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio52970 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            // cache broadcasts need no handling on this screen
        }

    }

    /**
     * Passed to every bindService and unbindService call on the audio service, so binds and
     * unbinds always pair on the same connection object.
     */
    private ServiceConnection audioServiceConnection = new Radio52970AudioServiceConnection(this);

    private ServiceConnection cacheServiceConnection = new Radio52970CacheServiceConnection(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The hook runs before the superclass handles the key, which may finish the activity.
        com.mivorio.dev130378.app269106.ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);

        // Swaps the controls stub for the radio_controls layout; an inflated id of -1 leaves the
        // inflated view with its own id from the layout.
        ViewStub contentsView = (ViewStub) findViewById(R.id.music_controls);
        if (contentsView != null) {
            contentsView.setLayoutResource(R.layout.radio_controls);
            contentsView.setInflatedId(-1);
            View controlsView = contentsView.inflate();
            if (controlsView == null) {
                // The stub takes no space when nothing could be inflated.
                contentsView.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // A color string the parser rejects leaves the title with its layout
                        // color.
                        titleView.setTextColor(ColorUtil.parseHexColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        
                    }
                }
            }
        } 

        // The play and pause buttons are kept in fields because updatePlayPauseButtons toggles
        // which of the two is visible.
        playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        // onClick also handles these controls; nothing else hands them the listener
        for (int controlId : new int[] {R.id.prev, R.id.next, R.id.indicator_shuffle_box, R.id.indicator_repeat_box}) {
            View control = findViewById(controlId);
            if (control != null) {
                control.setOnClickListener(this);
            }
        }

        if (this.themeStyle == -1) {
            this.themeStyle = ActivityHelper.getThemeStyle(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActivityHelper.setupHomeButton(bar, false, iconResolver.resolve(this, "button_grid"));
            ActivityHelper.applyTheme(this, bar, themeStyle);
        }

        final ListView listView = getListView();

        // Long-pressing a row now calls onCreateContextMenu.
        registerForContextMenu(listView);

        View frostingView = findViewById(R.id.background_frosting);

        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7F333333);
        }

        // A recreated activity needs track info again when a fetch was pending or the info dialog
        // was open; a fresh start needs none.
        boolean needTrackInfo;
        if (savedInstanceState == null) {
            needTrackInfo = false;
        } else {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastHtml = savedInstanceState.getString("LastBad7Html");

            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            needTrackInfo = pendingTrackItem != null || this.showingTrackInfo;

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            this.statusText = savedInstanceState.getString("StatusText");
            // Puts the last status line back on the title view straight away instead of waiting
            // for the service.
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }

            this.progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        this.refreshPending = false;

        // When the playlist manager is idle, the source of the list is chosen here: an expandable
        // list goes through the manager, while a fixed list is built from the resource arrays and
        // shown at once.
        if (!com.mivorio.dev130378.app269106.Radio52970_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = com.mivorio.dev130378.app269106.Playlist.isExpandable(this, R.array.Radio52970_track_types, R.array.Radio52970_track_files);
            if (this.playlistExpandable) {
                needRefreshAction = true;
                // The value is the maximum age of the stored playlist in milliseconds: 0 while
                // track info is needed, otherwise 86400000, which is 24 hours.
                loadPlaylist(showingTrackInfo || needTrackInfo ? 0 : 86400000L);
            } else {
                com.mivorio.dev130378.app269106.PlaylistExpander expander = new com.mivorio.dev130378.app269106.PlaylistExpander(this);
                // The playlist takes its order from getPlaylistMode and starts with repeat off.
                this.playlist = expander
                    .setName("Radio52970/radio_playlist_269106_130378_52970")
                    .setResources(this, R.array.Radio52970_track_files, R.array.Radio52970_track_titles, R.array.Radio52970_track_descriptions, R.array.Radio52970_track_types)
                    .setExpansionMode(com.mivorio.dev130378.app269106.ExpansionMode.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(com.mivorio.dev130378.app269106.RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();
                this.refreshList(listView);
            }
        } else {
            // The manager is busy, so no new request is sent. Only a fresh start works out the
            // flags here; a recreated activity keeps the ones read from the saved state.
            if (savedInstanceState == null) {
                this.playlistExpandable = this.needRefreshAction = com.mivorio.dev130378.app269106.Playlist.isExpandable(this, R.array.Radio52970_track_types, R.array.Radio52970_track_files);

            }

            // Shows the spinner while an expansion is running, or defers it until the menu exists.
            if (com.mivorio.dev130378.app269106.Radio52970_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        com.mivorio.dev130378.app269106.ActivityHooks.onCreate(this, (LinearLayout) findViewById(com.mivorio.dev130378.app269106.R.id.contentLayout));
        com.mivorio.dev130378.app269106.ActivityTheme.apply(this);

        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Each entry uses the adapter position as its item id and its group as the action, so
     * onContextItemSelected can add listOffset back to find the playlist index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int pos = contextMenuInfo.position + listOffset;

        // Positions outside the playlist get no entries at all.
        if (playlist == null || !playlist.isValidIndex(pos)) {
            return;
        }

        com.mivorio.dev130378.app269106.AudioItem item = playlist.getItem(pos);
        if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            // Track info is offered only for an existing item.
            menu.add(MENU_GROUP_TRACK_INFO, contextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // The ringtone entry also needs a phone radio, matching the check in setAsRingtone.
        if (ringtoneAllowed && hasPhoneRadio()) {
            menu.add(MENU_GROUP_SET_RINGTONE, contextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationAllowed) {
            menu.add(MENU_GROUP_SET_NOTIFICATION_SOUND, contextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmAllowed) {
            menu.add(MENU_GROUP_SET_ALARM_SOUND, contextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareAllowed) {
            menu.add(MENU_GROUP_SHARE, contextMenuInfo.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * An item id of -1 came from no playlist row, so it goes to the superclass untouched.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }

        // Item ids hold adapter positions, so adding listOffset gives the playlist index.
        int pos = listOffset + itemId;
        switch (item.getGroupId()) {
            case MENU_GROUP_SET_RINGTONE:
                if (ringtoneAllowed) {
                    setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case MENU_GROUP_SET_NOTIFICATION_SOUND:
                if (notificationAllowed) {
                    setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case MENU_GROUP_SET_ALARM_SOUND:
                if (alarmAllowed) {
                    setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
                }
                break;
            case MENU_GROUP_SHARE:
                if (shareAllowed) {
                    // Builds the share intent for the long-pressed row rather than for the playing
                    // track, falling back to the app title when the description is empty.
                    Intent intent = null;
                    if (playlist != null) {
                        com.mivorio.dev130378.app269106.AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null) {
                            String message = describeTrack(audioItem);
                            if (message.length() == 0) {
                                message = getString(R.string.listening_to, com.mivorio.dev130378.app269106.ActivityHelper.getAppTitle(this, themeStyle));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // Records which item to look up, then shows the progress dialog; onPrepareDialog
            // starts the fetch for that item.
            case MENU_GROUP_TRACK_INFO:
                if (playlist != null) {
                    com.mivorio.dev130378.app269106.AudioItem audioItem = playlist.getItem(pos);
                    if (audioItem != null) {
                        pendingTrackItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            // Only cacheable items that are not live streams are downloaded.
            case 11:
                // download the track and play it afterwards
                if (playlist != null) {
                    com.mivorio.dev130378.app269106.AudioItem audioItem = playlist.getItem(pos);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                        // A bound cache service is called directly and the break skips the intent;
                        // otherwise a DOWNLOAD intent with the URI and autoplay flag starts the
                        // cache service.
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, true);
                            break;
                        }
                        Intent intent = new Intent("com.mivorio.dev130378.app269106.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), com.mivorio.dev130378.app269106.AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", audioItem.getUri());
                        intent.putExtra("com.mivorio.dev130378.app269106.extra.AUTOPLAY", true);
                        startService(intent);
                    }
                }
                break;
            case 12:
                // download the track without playing it
                if (playlist != null) {
                    com.mivorio.dev130378.app269106.AudioItem audioItem = playlist.getItem(pos);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                        // Same direct call or intent as above, with autoplay false.
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, false);
                            break;
                        }
                        Intent intent = new Intent("com.mivorio.dev130378.app269106.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), com.mivorio.dev130378.app269106.AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", audioItem.getUri());
                        intent.putExtra("com.mivorio.dev130378.app269106.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
                break;
            // Cancelling needs a bound cache service; there is no intent fallback here.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    com.mivorio.dev130378.app269106.AudioItem audioItem = playlist.getItem(pos);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            // Groups 14 and 15 both start playback of the chosen row.
            case 14:
                playTrack(pos);
                break;
            case 15:
                playTrack(pos);
                break;
            case 16:
                // pause, if this is the track being played
                if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                    audioService.setPlayerType(3);
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                // stop, if this is the track being played
                if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                    audioService.setPlayerType(3);
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            // For the track the service is playing, playback seeks to 0 and any cached progress is
            // reset; for other rows only the cached progress is reset. Rows are redrawn only when
            // one of these happened.
            case 18:
                // rewind the track to its start
                if (audioService != null && playlist != null) {
                    boolean changed;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                        audioService.setPlayerType(3);
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(pos), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemUri(pos), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                // delete the cached copy of the track
                if (playlist != null) {
                    com.mivorio.dev130378.app269106.AudioItem audioItem = playlist.getItem(pos);
                    if (audioItem != null) {
                        // As with downloads, a bound cache service is used directly and otherwise
                        // a DELETE intent carrying the URI starts it.
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(audioItem.getUri());
                            break;
                        }
                        Intent intent = new Intent("com.mivorio.dev130378.app269106.AudioCache.action.DELETE", null,
                            getApplicationContext(), com.mivorio.dev130378.app269106.AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", audioItem.getUri());
                        startService(intent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Every handled group reports the selection as consumed, including cases that ended up
        // doing nothing.
        return true;
    }

    /**
     * Managed dialogs are created once per id and reused; onPrepareDialog refills them on every
     * show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        switch (id) {
            case DIALOG_TRACK_INFO:
                // The inflated view is kept so onPrepareDialog can fill its fields and
                // onSaveInstanceState can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                result = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Radio52970TrackInfoOkListener(this))
                    .setOnCancelListener(new Radio52970TrackInfoCancelListener(this))
                    .create();
                break;

            case DIALOG_GETTING_TRACK_INFO:
                // An indeterminate spinner shown while track details are fetched; its cancel
                // listener deals with a user who backs out.
                result = new ProgressDialog(this);
                ((ProgressDialog) result).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) result).setIndeterminate(true);
                ((ProgressDialog) result).setOnCancelListener(new GettingTrackInfoCancelListener(this));
                break;
            case DIALOG_ABOUT:
                result = AboutDialogs.createAboutDialog(this);
                break;
            default:
                result = super.onCreateDialog(id);
                break;
        }

        return result;
    }


    /**
     * Context menu group ids; they select the action in onContextItemSelected.
     */
    private static final int MENU_GROUP_TRACK_INFO = 6;

    private static final int MENU_GROUP_SET_RINGTONE = 1;

    private static final int MENU_GROUP_SET_NOTIFICATION_SOUND = 2;

    private static final int MENU_GROUP_SET_ALARM_SOUND = 3;

    private static final int MENU_GROUP_SHARE = 4;

    /**
     * Dialog ids used with showDialog and the managed dialog callbacks.
     */
    private static final int DIALOG_ABOUT = 0;

    static final int DIALOG_TRACK_INFO = 2;

    static final int DIALOG_GETTING_TRACK_INFO = 3;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share provider receives an intent built now, so it describes the track playing when
        // the menu was created.
        if (shareEnabled) {
            final MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider) share.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needed; a spinner requested before the menu existed
        // is shown now.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressWhenReady) {
                showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Options from default_options_menu are added after the screen's own menu.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        com.mivorio.dev130378.app269106.ActivityHooks.onDestroy(this);
        super.onDestroy();
        // A running details task is cancelled so it does not deliver into a destroyed activity.
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrackItem = null;
        this.audioService = null;
        // Drawables are cleared from the cover view before the reference is dropped.
        if (coverView != null) {
            coverView.setImageDrawable(null);
            coverView.setBackgroundDrawable(null);
            coverView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View view, int position, long id) {
        // Adapter positions are shifted by listOffset; negative results are ignored.
        int pos = position + listOffset;
        if (pos >= 0) {
           playTrack(pos);
        }
        super.onListItemClick(l, view, position, id);
    }

    /**
     * Handle options menu item selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem itemSelected) {
        // Setting needsUpdate marks the item as consumed; the shuffle entries leave it false, so
        // they also reach ActivityHelper and the superclass.
        boolean needsUpdate = false;

        switch (itemSelected.getItemId()) {
        case R.id.stop:
            if (this.audioService != null)
            {
                Intent intent =
                    new Intent(this.audioService.getStopAction(),
                        null,
                        this,
                        this.audioService.getClass());
                this.startService(intent);
            }
            needsUpdate = true;
            break;
        case R.id.refresh:
            // The scroll position is saved first so refreshList can restore it after the expanded
            // list arrives.
            savePosition();
            expandPlaylist();
            needsUpdate = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            needsUpdate = true;
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(com.mivorio.dev130378.app269106.PlayOrder.SHUFFLE, null);
            break;    
        case R.id.shuffle_mode_off:
            setPlaylistMode(com.mivorio.dev130378.app269106.PlayOrder.SEQUENTIAL, null);
            break;    
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(com.mivorio.dev130378.app269106.RepeatMode.OFF, null);
                needsUpdate = true;
            }
            break;    
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(com.mivorio.dev130378.app269106.RepeatMode.ONE_TRACK, null);
                needsUpdate = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(com.mivorio.dev130378.app269106.RepeatMode.ALL_TRACKS, null);
                needsUpdate = true;
            }
            break;    
        case R.id.goto_current_track:
            // Jumps to the service's current track only when it plays this list and the index is
            // valid here; the row is found by subtracting listOffset.
            if (isPlayingPlaylist() && playlist.isValidIndex(audioService.getPlaylist().getCurrentIndex())) {
                getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - listOffset);
            } else {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            needsUpdate = true;
            break;
        }
        
        // Checks run left to right and stop at the first that handles the item, so ActivityHelper
        // sees only items not marked here.
        if (needsUpdate || com.mivorio.dev130378.app269106.ActivityHelper.handleOptionsItem(this, itemSelected) || super.onOptionsItemSelected(itemSelected)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        com.mivorio.dev130378.app269106.ActivityHooks.onPause(this);
        super.onPause();
        // The list position and player state are saved each time the screen leaves the foreground.
        savePosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Fills the info dialog only while track info is showing; each of the five sections
            // hides its heading, separator line and text together when the value is null or empty.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;

                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty title falls back to the track_has_no_title string instead of a
                    // blank line.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        // Scrolling is posted because the dialog has not been laid out yet; the
                        // scroll view is restored only when a description is present.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // The fetch starts every time this dialog is prepared, working on the item stored by
            // onContextItemSelected or restored from saved state.
            com.mivorio.dev130378.app269106.AudioItem currentItem = pendingTrackItem;
            if (currentItem != null) {
                if (currentItem.getSource().isLiveStream()) {
                    String url = currentItem.getUri();
                    // A live stream is queried only when its URI differs from lastHtml; a repeated
                    // or null URI goes straight to showing the item with empty metadata.
                    if (isNewHtml(url)) {
                        this.pendingTrackItem = currentItem;

                        MetadataCallback callback = new MetadataCallback(this, currentItem);
                        com.mivorio.dev130378.app269106.StreamStatusTask task = new com.mivorio.dev130378.app269106.StreamStatusTask(callback);
                        this.trackInfoTask = task;
                        task.execute(currentItem.getUri());
                    } else {
                        showTrackInfo(currentItem, StreamMetadata.empty());
                    }
                } else {
                    // Non-stream items read their tags with one of two tasks; both report to the
                    // same callback.
                    this.pendingTrackItem = currentItem;
                    StreamCallback callback =
                        new StreamCallback(this, currentItem);

                    if (currentItem.isAsset()) {
                        com.mivorio.dev130378.app269106.MetadataTask task =
                            new com.mivorio.dev130378.app269106.MetadataTask(callback);
                        this.trackInfoTask = task;
                        
                        try {
                            String path;
                            String filename = currentItem.getUri();
                            // Asset path example: folder "radio" and file "a.mp3" give
                            // "radio/a.mp3"; a null or empty folder uses the file name alone.
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder))
                            {
                                path = folder + "/" + filename;
                            }
                            else
                            {
                                path = filename;
                            }

                            // openFd throws IOException when the asset cannot be opened, which the
                            // catch below turns into an error report.
                            AssetFileDescriptor assetFd = this.getAssets().openFd(path);
                            task.execute(assetFd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On failure the fetch state is cleared before the error is posted, so
                            // no later save records a pending lookup.
                            this.trackInfoTask = null;
                            this.pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new MetadataErrorRunnable(this, currentItem));
                            }
                        }
                    } else {
                        // Items that are neither streams nor assets are read from their URI by
                        // StreamLoadTask.
                        com.mivorio.dev130378.app269106.StreamLoadTask task = new com.mivorio.dev130378.app269106.StreamLoadTask(callback);
                        this.trackInfoTask = task;
                        task.execute(currentItem.getUri());
                    }
                }
            } else if (handler != null) {
                // With no pending item, a posted runnable clears the track display instead of
                // starting a fetch.
                handler.post(new ClearTrackRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Asks the playlist manager to load the stored JSON file, passing the maximum age so the
     * manager can judge whether the saved copy is still usable.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent startIntent = new Intent();
        startIntent.setAction("com.mivorio.dev130378.app269106.Radio52970.PlaylistManager.action.LOAD");
        startIntent.setClass(this, com.mivorio.dev130378.app269106.Radio52970_PlaylistManager.class);
        startIntent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", "Radio52970_playlist.json");
        startIntent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(startIntent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on restart: EXPANDED reruns the expansion, SAVED
        // reloads with a 24 hour limit, and any other status does nothing.
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            com.mivorio.dev130378.app269106.PlaylistStatus status = com.mivorio.dev130378.app269106.Radio52970_PlaylistManager.readStatus(this);
            if (status == com.mivorio.dev130378.app269106.PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else {
                if (status == com.mivorio.dev130378.app269106.PlaylistStatus.SAVED) {
                    loadPlaylist(86400000L);
                }
            }
        }
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
     * the saved scroll position and, when requested, starts playback.
     */
    private void refreshList(ListView list) {
        if (list == null) {
            return;
        }

        if (getListAdapter() == null) {
            setListAdapter(new com.mivorio.dev130378.app269106.PlaylistAdapter(this,
                    playlist,
                    R.layout.audio_list_row_radio52970));
        } else {
            com.mivorio.dev130378.app269106.PlaylistAdapter adapter =
                (com.mivorio.dev130378.app269106.PlaylistAdapter) getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            // Defaults of 0 put a first-time list at the top.
            int currentListIndex = prefs.getInt(PREFS_listIndex, 0);
            int currentListTop = prefs.getInt(PREFS_listTop, 0);
            getListView().setSelectionFromTop(currentListIndex, currentListTop);
        }

        if (refreshPending && playlist != null && audioService != null) {
            // True when the service already plays this list.
            boolean waitingForPlaylist =
                playlist.isSameAs(audioService.getPlaylist());

            // && binds tighter than ||, so playback starts when the service is stopped, or when it
            // is paused on a different list.
            if (audioService.isStopped() || audioService.isPaused() && !waitingForPlaylist) {
                playTrack(0);
            }
            refreshPending = false;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        // Only kept here; onResume applies it to the list view.
        listState = outState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once, then cleared so later resumes keep the user's scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        com.mivorio.dev130378.app269106.ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Kept in the field as well as the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Written only when a fetch is pending; a missing key reads back as null in onCreate.
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read only while the info dialog is showing and its view exists.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityHooks.onStart(this);

        com.actionbarsherlock.app.ActionBar bar = getSupportActionBar();
        ActivityHelper.applyActionBarTheme(bar, themeStyle);

        // The player type is read again each time the screen starts.
        this.playerType = PodcastPreferences.getPlayerType(this);

        // The START intent doubles as the bind intent; serviceBinding keeps a second onStart from
        // binding again before the connection reports back.
        if ( !serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent startIntent =
                new Intent("com.mivorio.dev130378.app269106.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            startIntent.putExtra("com.mivorio.dev130378.app269106.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Listens for the service's state, now-playing text, position, track and error broadcasts;
        // the receiver ignores them unless this list is playing.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app269106.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev130378.app269106.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev130378.app269106.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev130378.app269106.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev130378.app269106.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new com.mivorio.dev130378.app269106.Radio52970.AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app269106.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev130378.app269106.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Listens for the playlist manager's loaded, not-loaded, saved, expanded and error
        // broadcasts.
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app269106.Radio52970.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev130378.app269106.Radio52970.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app269106.Radio52970.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app269106.Radio52970.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app269106.Radio52970.PlaylistManager.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new com.mivorio.dev130378.app269106.Radio52970.PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Updates the controls at once when the service is already connected.
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves an expandable playlist unless the manager is already saving or expanding it.
        if (playlistExpandable) {
            if ( !com.mivorio.dev130378.app269106.Radio52970_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinding clears both flags so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropped views are looked up again the next time they are needed.
        trackTitleView = null;
        seekBar = null;

        // Clears the spinner and any deferred spinner request.
        hideRefreshProgress();
        com.mivorio.dev130378.app269106.ActivityHooks.onStop(this);
    }

    /**
     * Builds a fresh playlist and places it in the manager's static slot before sending EXPAND
     * with the resource ids, the JSON file name and a save-after-expanding flag. The spinner stays
     * until the manager reports EXPANDED or ERROR_EXPANDING.
     */
    final void expandPlaylist() {
        Intent startIntent = new Intent();
        startIntent.setAction("com.mivorio.dev130378.app269106.Radio52970.PlaylistManager.action.EXPAND");
        startIntent.setClass(getApplicationContext(), com.mivorio.dev130378.app269106.Radio52970_PlaylistManager.class);

        final com.mivorio.dev130378.app269106.PlaylistExpander expander = new com.mivorio.dev130378.app269106.PlaylistExpander(this);

        Playlist newPlaylist = expander
            .setName("Radio52970/radio_playlist_269106_130378_52970")
            .setExpansionMode(com.mivorio.dev130378.app269106.ExpansionMode.AUTOMATIC)
            .setPlayOrder(this.getPlaylistMode())
            .setRepeatMode(com.mivorio.dev130378.app269106.RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();

        if (newPlaylist != null) {
            com.mivorio.dev130378.app269106.Radio52970_PlaylistManager.setCurrentPlaylist(newPlaylist);
            startIntent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILES_RES_ID", R.array.Radio52970_track_files);
            startIntent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio52970_track_titles);
            startIntent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio52970_track_descriptions);
            startIntent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio52970_track_types);
            startIntent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", "Radio52970_playlist.json");
            startIntent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(startIntent);

            showRefreshProgress();
        } else {
            // When no playlist could be built, the user is told and the current list is redrawn
            // unchanged.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }

    }

    /**
     * Clears the deferred request too, so a menu created later does not bring the spinner back.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView((View) null);
        }

        progressWhenReady = false;
    }

    /**
     * Without a refresh item yet, the request is deferred; onCreateOptionsMenu acts on
     * progressWhenReady once the item exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Does nothing unless the service plays this list. The title is written only while no title
     * view is cached, a position of -1 shows "0:00", and while playing progressRunnable is
     * scheduled 1000 ms later.
     */
    final void refreshPlaybackUi() {
        if (audioService == null || !isPlayingPlaylist()) {
            return;
        }

        if (audioService.hasTrack()) {
            if (trackTitleView == null) {
                setTrackTitle(audioService.getNowPlayingText());
            }

            final int position = audioService.getPosition();
            if (position != -1) {
                setTimeText(TimeFormat.format(position));
            } else {
                setTimeText("0:00");
            }

            if (audioService.isPlaying() && timeCurrentView != null) {
                timeCurrentView.postDelayed(progressRunnable, 1000);
            }
        } else {
            setTimeText("0:00");
        }

        // The buttons are updated on every path that passed the first check, including when there
        // is no track.
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * Looks up the time view on first use; if the layout has none, the text is dropped.
     */
    void setTimeText(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * The text is stored before the view lookup, so it survives for saving even when the title
     * view does not exist.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void updatePlayPauseButtons(boolean playing) {
        // Pause shows only when playing and this list is the one playing; exactly one of the two
        // buttons is visible whenever both exist.
        boolean showingPause = playing && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(showingPause ? View.GONE : View.VISIBLE);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(showingPause ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Clears the fetch state right away, then posts the display work to the handler so it runs on
     * the main thread.
     */
    void showTrackInfo(com.mivorio.dev130378.app269106.AudioItem audioItem, com.mivorio.dev130378.app269106.StreamMetadata metadata)
    {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler == null) {
            return;
        }
        handler.post(new Radio52970StreamInfoRunnable(this, audioItem, metadata));
    }

    /**
     * Fills the track info fields from the item and, for streams, from the server metadata.
     */
    void applyTrackInfo(com.mivorio.dev130378.app269106.AudioItem audioItem, com.mivorio.dev130378.app269106.StreamMetadata metadata)
    {
        // Metadata is compared by identity with StreamMetadata.empty(). Item title "Station" and
        // song "Song" give "Station", two line separators, then "Song". The stream text holds five
        // lines: online or offline from a non-zero status, current and unique listeners, peak,
        // maximum and bitrate.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = audioItem.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                .append(metadata.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                .append(lineSeparator)
                .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                .append(lineSeparator)
                .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners())))
                .append(lineSeparator)
                .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners())))
                .append(lineSeparator)
                .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate())))
                .toString();
        } else {
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked here, so onPrepareDialog hides those sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.getDescription();
    }

    boolean isCached(String uri)
    {
        // Needs a bound cache service and a non-empty URI, then checks whether a file exists at
        // the service's path for that URI.
        return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping its current track when possible.
     */
    private void syncServicePlaylist(com.mivorio.dev130378.app269106.Playlist newPlaylist)
    {
        // prepareComparison is called before matches. When the service's list no longer matches
        // the old local list and is not the same list as the new one, the service is left
        // untouched; otherwise the current track is recovered in the new list before it is handed
        // over.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                com.mivorio.dev130378.app269106.Playlist.prepareComparison();
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int currentTrack = servicePlaylist.getCurrentIndex();
                    // The service's index is kept only if it still points at the item the service
                    // is playing; otherwise the item is searched in the new list, first as an item
                    // and then by URI, and -1 means it was not found.
                    if (currentTrack == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        // try to find the current track again
                        final com.mivorio.dev130378.app269106.AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            currentTrack = newPlaylist.indexOf(audioItem);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // The new list inherits the service's playback state; when the service had no
                // list, it receives the new one without any index recovery.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.setPlayerType(3);
        }
    }

    /**
     * Stops blinking only when the time view is known and makes it visible again, since blinking
     * may have left it hidden.
     */
    private void stopBlinking()
    {
        if (frostingHelper != null && timeCurrentView != null) {
            frostingHelper.stopBlinking();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startBlinking()
    {
        if (frostingHelper != null) {
            frostingHelper.startBlinking();
        }
    }

    /**
     * Resets both the seek bar and the time text to the start.
     */
    private void resetProgress()
    {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    private static final String PREFS_listIndex = "listIndex";

    private static final String PREFS_listTop = "listTop";

    /**
     * The play order comes from the local playlist, else from the service, else SEQUENTIAL.
     */
    final com.mivorio.dev130378.app269106.PlayOrder getPlaylistMode() {
        com.mivorio.dev130378.app269106.PlayOrder playOrder = null;
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            } else {
                playOrder = com.mivorio.dev130378.app269106.PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    }


    /**
     * Applies the order to both the local list and the service's list and stores its name under
     * PLAYLIST_MODE; the menu entries pass a null message, so they change the mode without a
     * toast.
     */
    private void setPlaylistMode(com.mivorio.dev130378.app269106.PlayOrder newMode, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(newMode);
        }

        if (audioService != null) {
            com.mivorio.dev130378.app269106.Playlist playlist = audioService.getPlaylist();
            if (playlist != null) {
                playlist.setPlayOrder(newMode);
            }
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app269106.AudioActivity", MODE_PRIVATE);
        
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                    
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same pattern for repeat: service, local list, then the REPEAT_MODE preference, with a toast
     * only when a message is given.
     */
    private void setRepeatMode(com.mivorio.dev130378.app269106.RepeatMode newMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app269106.AudioActivity", MODE_PRIVATE);
        
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                    
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }


    /**
     * The playlist is placed in the manager's static slot before the SAVE intent is sent, so the
     * manager finds it when it handles the request.
     */
    final void savePlaylist() {
        Intent startIntent = new Intent();
        startIntent.setAction("com.mivorio.dev130378.app269106.Radio52970.PlaylistManager.action.SAVE");
        startIntent.setClass(this, com.mivorio.dev130378.app269106.Radio52970_PlaylistManager.class);
        startIntent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", "Radio52970_playlist.json");

        com.mivorio.dev130378.app269106.Radio52970_PlaylistManager.setCurrentPlaylist(playlist);
        startService(startIntent);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Stores the first visible row and the pixel offset of its top edge; a top of -30 means that
     * row is scrolled 30 pixels above the list's edge, and setSelectionFromTop later reproduces
     * it. The player state and current index are saved too when a playlist exists.
     */
    private void savePosition() {
        final int listIndex = getListView().getFirstVisiblePosition();
        final View topView = getListView().getChildAt(0);
        final int top = topView == null ? 0 : topView.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(PREFS_listIndex, listIndex);
                editor.putInt(PREFS_listTop, top);
                
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
            
                editor.commit();
            }
        }
    }

    /**
     * Applies the playlist manager's results to the activity: loaded and expanded lists replace
     * the shown one, a missing saved list triggers an expansion, and expansion errors clear the
     * spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        final Radio52970 activity;
        
        public PlaylistManagerReceiver(Radio52970 activity)
        {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev130378.app269106.Radio52970.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the list is replaced: true when the service has no playlist or
                // is playing the old local one.
                final boolean playing = (activity.audioService != null) && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
                final com.mivorio.dev130378.app269106.RepeatMode repeatMode = com.mivorio.dev130378.app269106.RepeatMode.OFF;
                final PlayOrder playMode = activity.getPlaylistMode();
                com.mivorio.dev130378.app269106.Playlist newPlaylist = com.mivorio.dev130378.app269106.Radio52970_PlaylistManager.getCurrentPlaylist();

                // A broadcast that arrives without a list in the manager's slot is ignored.
                if (newPlaylist == null) {
                    return;
                }

                activity.playlist = newPlaylist;
                // The new list always starts with repeat off and keeps the current play order.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());
                // A freshly loaded list is saved straight away.
                activity.savePlaylist();

                if (playing) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(3);
                }

                activity.refreshPlaybackUi();

                // Restores the blinking time display when the service is paused on this list.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == com.mivorio.dev130378.app269106.PlaybackState.Paused) {
                    activity.startBlinking();
                }

            } else if ("com.mivorio.dev130378.app269106.Radio52970.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No stored list could be loaded, so it is rebuilt from the resource arrays.
                activity.expandPlaylist();
            } else if ("com.mivorio.dev130378.app269106.Radio52970.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                final boolean playing = (activity.audioService != null) && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
                final com.mivorio.dev130378.app269106.RepeatMode repeatMode = com.mivorio.dev130378.app269106.RepeatMode.OFF;
                final PlayOrder playMode = activity.getPlaylistMode();
                com.mivorio.dev130378.app269106.Playlist newPlaylist = com.mivorio.dev130378.app269106.Radio52970_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(playMode);

                    activity.syncServicePlaylist(activity.playlist);

                    activity.refreshList(activity.getListView());

                    if (playing) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.setPlayerType(3);
                    }
                }
                // The spinner is hidden even when no expanded list was found.
                activity.hideRefreshProgress();
            } else if ("com.mivorio.dev130378.app269106.Radio52970.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev130378.app269106.Radio52970.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra holds a PlaylistStatus name; only ERROR_EXPANDING changes the
                // screen, by clearing the spinner.
                final String status = intent.getStringExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.STATUS");
                if (status != null) {
                    final com.mivorio.dev130378.app269106.PlaylistStatus playlistStatus = com.mivorio.dev130378.app269106.PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                    }
                }

            }
        }
    }

    /**
     * Mirrors the audio service's broadcasts onto the playback controls of the activity.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        final Radio52970 activity;
        
        public AudioServiceReceiver(Radio52970 activity)
        {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();

            if (!activity.isPlayingPlaylist()) {
                // only react while this screen's playlist is the one being played
                return;
            }

            if ("com.mivorio.dev130378.app269106.broadcast.STATE_CHANGED".equals(action))
            {
                // The state extra holds a PlaybackState name.
                final String stateName = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.STATE");
                switch (PlaybackState.valueOf(stateName)) {
                // While preparing, the title is refreshed, pause is shown and the progress returns
                // to zero.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopBlinking();
                    if (activity.seekBar != null)
                    {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeText("0:00");
                    break;

                case Stopped:
                    activity.resetProgress();
                    activity.updatePlayPauseButtons(false);
                    activity.stopBlinking();

                    // A stopped track clears the title unless it already shows the no_track text.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;

                case Playing:
                    activity.refreshPlaybackUi();
                    activity.updatePlayPauseButtons(true);
                    activity.stopBlinking();
                    break;

                // Pause shows the play button and makes the time display blink.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startBlinking();
                    break;

                default:
                    break;
                }

                // Rows are redrawn after every state change so the playing row's look follows the
                // state.
                final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }
            else if ("com.mivorio.dev130378.app269106.broadcast.POSITION_CHANGED".equals(action))
            {
                // The position updates the seek bar when it has been looked up, and the time text
                // in either case.
                if (activity.seekBar != null)
                {
                    final int position = intent.getIntExtra("com.mivorio.dev130378.app269106.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormat.format(position));
                } 
                else {
                    final int position = intent.getIntExtra("com.mivorio.dev130378.app269106.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormat.format(position));
                }

            }
            else if ("com.mivorio.dev130378.app269106.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String title = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track string; while stopped, any other title is
                // blanked unless the current status already shows no_track.
                if (title == null || title.length() == 0) {
                    title = activity.getString(R.string.no_track);
                } else if (activity.audioService != null
                        && activity.audioService.getState() == PlaybackState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    title = "";
                }

                activity.setTrackTitle(title);
            }
            else if ("com.mivorio.dev130378.app269106.broadcast.TRACK_CHANGED".equals(action))
            {

            }
            else if ("com.mivorio.dev130378.app269106.broadcast.ERROR".equals(action))
            {
                // Service errors replace the title line; a broadcast without a message changes
                // nothing.
                final String message = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.ERROR_MESSAGE");
                if (message != null)
                {
                    activity.setTrackTitle(message);
                }
            }
                
        }
        
    }

}
