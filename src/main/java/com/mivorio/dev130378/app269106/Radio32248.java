/*
 * Shows a radio playlist in a list screen with play, pause, stop, previous and next controls, and
 * a time display and seek bar that follow the playback service. onStart binds to AudioService and
 * registers three broadcast receivers; onStop unbinds, unregisters them and, for an expandable
 * playlist, asks Radio32248_PlaylistManager to save it. The playlist either comes from that
 * manager through LOAD and EXPAND start-service requests, with the result read back from its
 * static current playlist when a broadcast arrives, or is built at once from resource arrays when
 * it is not expandable. The receivers and helper objects write straight into package-private
 * fields such as playlist, seekBar, timeCurrentView and statusText, which the activity's own
 * methods also use. Long-pressing a row opens a context menu whose group id picks the action, and
 * the track-info flow shows progress dialog 3, starts a metadata lookup, then fills dialog 2 from
 * the trackInfo strings.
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
import android.text.format.DateUtils;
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

public class Radio32248 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Handles broadcasts from the playlist manager; the playlist is read from
     * Radio32248_PlaylistManager.getCurrentPlaylist() rather than from the intent, so the manager
     * must publish it there before broadcasting.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio32248 radio;
        
        public PlaylistManagerReceiver(Radio32248 r) {
            radio = r;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev130378.app269106.Radio32248.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                Playlist playlist;
                // Computed before radio.playlist is replaced, so it compares against the old
                // playlist: true when the service is bound and either has no playlist or has one
                // isSameAs ours; an unbound service or a service holding some other playlist gives
                // false.
                boolean shouldPlay = radio.audioService != null && !(radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().isSameAs(radio.playlist));
                // Repeat is reset to OFF on every load, while the play order comes from
                // getPlaylistMode(), which still sees the previous playlist or the service at this
                // point.
                RepeatMode repeatMode = RepeatMode.OFF;
                PlayOrder order = radio.getPlaylistMode();
                playlist = Radio32248_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    radio.playlist = playlist;
                    if (radio.playlist != null) {
                        radio.playlist.setRepeatMode(repeatMode);
                        radio.playlist.setPlayOrder(order);
                    }
                    // Syncing first copies the service's current index and playback state into the
                    // new playlist, so refreshList draws the row that is really playing.
                    radio.syncServicePlaylist(radio.playlist);
                    radio.refreshList(radio.getListView());
                    // Saving also republishes this playlist as the manager's current one before
                    // the SAVE request starts.
                    radio.savePlaylist();
                    if (shouldPlay) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.setPlayerType(3);
                    }
                    radio.updateNowPlaying();
                    // A paused track on our playlist gets the blinking time display here as well,
                    // so the paused look is shown without waiting for the next STATE_CHANGED
                    // broadcast.
                    if (radio.audioService != null) {
                        if (radio.isPlayingOurPlaylist()) {
                            PlaybackState state = radio.audioService.getState();
                            switch (state) {
                            case Paused:
                                if (radio.progressHelper != null) {
                                    radio.progressHelper.startBlinking();
                                }
                                break;
                            default:
                                break;
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev130378.app269106.Radio32248.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Loading from the saved file did not work, so the playlist is rebuilt from
                // resources; expandPlaylist shows the refresh spinner, which PLAYLIST_EXPANDED or
                // an ERROR_EXPANDING status later hides.
                radio.expandPlaylist();
            } else if ("com.mivorio.dev130378.app269106.Radio32248.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as PLAYLIST_LOADED but without the save request, since expandPlaylist
                // asks the manager to save after expanding, and without updateNowPlaying; the
                // spinner is hidden even when no playlist was published.
                Playlist playlist;
                boolean shouldPlay = radio.audioService != null && !(radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().isSameAs(radio.playlist));
                RepeatMode repeatMode = RepeatMode.OFF;
                PlayOrder order = radio.getPlaylistMode();
                playlist = Radio32248_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    radio.playlist = playlist;
                    if (radio.playlist != null) {
                        radio.playlist.setRepeatMode(repeatMode);
                        radio.playlist.setPlayOrder(order);
                    }
                    radio.syncServicePlaylist(radio.playlist);
                    radio.refreshList(radio.getListView());
                    if (shouldPlay) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.setPlayerType(3);
                    }
                }
                radio.hideRefreshProgress();
            } else if ("com.mivorio.dev130378.app269106.Radio32248.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // no action
            } else if ("com.mivorio.dev130378.app269106.Radio32248.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra holds the name of a PlaylistStatus constant; valueOf throws
                // IllegalArgumentException for any other name, and only ERROR_EXPANDING changes
                // the screen.
                String error = intent.getStringExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.STATUS");
                if (error != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(error);
                    switch (status) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Handles playback broadcasts from AudioService, but every action is ignored unless the
     * service is on a playlist isSameAs this screen's, so another screen's playback does not move
     * these controls.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Radio32248 radio;
        
        public AudioServiceReceiver(Radio32248 r) {
            radio = r;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (radio.isPlayingOurPlaylist()) {
                if ("com.mivorio.dev130378.app269106.broadcast.STATE_CHANGED".equals(action)) {
                    String stateString = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.STATE");
                    // Enum.valueOf throws NullPointerException when the STATE extra is missing and
                    // IllegalArgumentException for an unknown name.
                    PlaybackState state = PlaybackState.valueOf(stateString);
                    switch (state) {
                    // A new track is being prepared: the title comes from the service, the pause
                    // button is shown, blinking stops and the seek bar and time go back to zero
                    // before any position broadcast arrives.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        if (radio.progressHelper != null  &&  radio.timeCurrentView != null) {
                            radio.progressHelper.stopBlinking();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    case Playing:
                        radio.updateNowPlaying();
                        radio.updatePlayPauseButtons(true);
                        if (radio.progressHelper != null  &&  radio.timeCurrentView != null) {
                            radio.progressHelper.stopBlinking();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Stopped:
                        // onStop clears the seekBar field, so it is looked up again here before
                        // being reset.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        radio.updatePlayPauseButtons(false);
                        if (radio.progressHelper != null  &&  radio.timeCurrentView != null) {
                            radio.progressHelper.stopBlinking();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // statusText is the last text passed to setTrackTitle; the title is
                        // blanked after a stop unless it already shows the no_track text.
                        if (radio.statusText != null  &&  !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        if (radio.progressHelper != null) {
                            radio.progressHelper.startBlinking();
                        }
                        break;
                    default:
                        break;
                    }
                    // Rows are redrawn after every state change so the adapter can mark the
                    // playing row with its new state.
                    BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev130378.app269106.broadcast.POSITION_CHANGED".equals(action)) {
                    // SEEK_POSITION defaults to 0 when absent; the same value sets the seek bar
                    // and is formatted for the time text, and the time text is updated even when
                    // no seek bar was found.
                    if (radio.seekBar != null) {
                        int pos = intent.getIntExtra("com.mivorio.dev130378.app269106.extra.SEEK_POSITION", 0);
                        radio.seekBar.setProgress(pos);
                        radio.setTimeText(TimeFormat.format(pos));
                    } else {
                        int pos = intent.getIntExtra("com.mivorio.dev130378.app269106.extra.SEEK_POSITION", 0);
                        radio.setTimeText(TimeFormat.format(pos));
                    }
                } else if ("com.mivorio.dev130378.app269106.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String text = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.NOW_PLAYING_TEXT");
                    // An empty or missing text shows no_track; a real text arriving while the
                    // service is stopped is blanked, matching what the Stopped branch does, unless
                    // the title currently reads no_track.
                    if (text == null  ||  text.length() == 0) {
                        text = radio.getString(R.string.no_track);
                    } else {
                        if (radio.audioService != null) {
                            if (radio.audioService.getState() == PlaybackState.Stopped) {
                                if (radio.statusText != null  &&  !radio.statusText.equals(radio.getString(R.string.no_track))) {
                                    text = "";
                                }
                            }
                        }
                    }
                    radio.setTrackTitle(text);
                } else if ("com.mivorio.dev130378.app269106.broadcast.TRACK_CHANGED".equals(action)) {
                    // no action
                } else if ("com.mivorio.dev130378.app269106.broadcast.ERROR".equals(action)) {
                    // A null ERROR_MESSAGE leaves the current title in place.
                    String text = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.ERROR_MESSAGE");
                    if (text != null) {
                        radio.setTrackTitle(text);
                    }
                }
            }
        }
    }
    
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio32248 radio;
        
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
    
    /**
     * Registered in onStart for the RINGTONE_SET and ERROR actions of SetRingtoneService, which
     * setAsSound starts.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio32248 radio;
        
        public SetRingtoneReceiver(Radio32248 r) {
            radio = r;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev130378.app269106.SetRingtoneService.RINGTONE_SET".equals(action)) {
                
            } else if ("com.mivorio.dev130378.app269106.SetRingtoneService.ERROR".equals(action)) {
                
            }
        }
    }
    
    /**
     * Static, so one resolver serves every instance; onCreate uses it to find the "button_grid"
     * icon for the home button.
     */
    private static IconResolver themeHelper = new IconResolver();
	
    private static boolean enabled = true;
    
    private PlaylistManagerReceiver playlistReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private ImageView backgroundImage;
    private ImageButton playButton, pauseButton, stopButton;
    private TextView trackTitleView;
    /**
     * Found lazily through setTimeText; package-private so the receivers and the progress
     * callbacks can show, hide and update it.
     */
    TextView timeCurrentView;
    /**
     * Found lazily by the Stopped branch of AudioServiceReceiver and cleared in onStop.
     */
    SeekBar seekBar;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing and saved under
     * "StatusText" so onCreate can restore the title.
     */
    String statusText = null;
    /**
     * The running metadata lookup; cancelled in onDestroy and dropped by postTrackInfo,
     * clearTrackInfo or a failed asset open.
     */
    Cancellable infoTask;
    /**
     * This screen's playlist; stays null until a load or expand broadcast delivers one when the
     * playlist is expandable, so most uses check for null first.
     */
    Playlist playlist;
    CacheStore pendingPlaylist;
    private boolean shareEnabled = false;
    private boolean shareAllowed = true;
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    AudioService audioService = null;
    AudioCacheService audioCacheService;
    private MenuItem refreshMenuItem;
    /**
     * True from the moment bindService is called; together with serviceBound it stops onStart from
     * binding twice, and onStop resets both.
     */
    private boolean serviceBinding = false;
    private boolean playlistExpandable;
    boolean trackInfoViewCleaned;
    boolean hasPendingFlag = false;
    boolean showingTrackInfo;
    /**
     * Volatile because it is read and written from more than one thread; differsFromLast compares
     * a stream URI with it and it is saved under "LastBad7Html".
     */
    volatile String lastHtml;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear;
    String trackInfoShoutcast, trackInfoDescription;
    int trackInfoScrollY;
    private PlayerType playerType = PlayerType.STREAM;
    private boolean configChanging;
    /**
     * Whether the refresh item stays in the options menu; set when the playlist is expandable and
     * saved across recreation.
     */
    private boolean refreshPending;
    /**
     * Set when a refresh spinner is requested before the menu exists; onCreateOptionsMenu shows
     * the spinner once the refresh item is found.
     */
    private boolean progressPending;
    private int displayRotation = -1;
    boolean serviceBound = false;
    boolean needRestoreListPosition;
    private Radio32248CacheRefreshTask backgroundTask;
    private ServiceConnection playbackConnection = new PlaybackServiceConnection(this);
    /**
     * Added to a list row position to get the playlist index, and subtracted when going the other
     * way in goto_current_track.
     */
    private int listOffset;

    private final Handler uiHandler = new Handler();
    
    /**
     * progressHelper makes the time text blink while paused; positionUpdater is posted one second
     * ahead by updateNowPlaying while the service is playing.
     */
    ProgressHelper progressHelper = new ProgressHelper(new ProgressCallback(this));
    Runnable positionUpdater = new PlaybackProgressTicker(this);

    /**
     * Builds the "listening to" text for one item: the title with any artist, album and year in
     * brackets, then the URI when the item shows it, or only the URI when there is no title. For
     * title "Song", artist "A", no album and year "1999" the inner text is "Song (A, 1999)".
     */
    private String buildTitle(AudioItem audioItem) {
        // part 1: the song title, or name
        String title = "";
        if (audioItem != null) {
            title = audioItem.getTitle();
            if (title != null  &&  title.length() > 0) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String type = audioItem.getYear();
                boolean haveArtist = artist != null  &&  artist.length() > 0;
                boolean haveAlbum = album != null  &&  album.length() > 0;
                boolean haveType = type != null  &&  type.length() > 0;
                // The bracket lists whichever of artist, album and year are non-empty, in that
                // order, with ", " only between present parts.
                if (haveArtist  ||  haveAlbum ||  haveType) {
                    String extras = " (";
                    if (haveArtist) {
                        extras += artist;
                        if (haveAlbum) {
                            extras += ", " + album;
                        }
                        if (haveType) {
                            extras += ", " + type;
                        }
                    } else if (haveAlbum) {
                        extras += album;
                        if (haveType) {
                            extras += ", " + type;
                        }
                    } else if (haveType) {
                        extras += type;
                    }
                    extras += ")";
                    title += extras;
                }
                if (audioItem.showsUri()) {
                    // part 2: the file name
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += audioItem.getUri();
                }
            } else {
                // no song title, so show the file name
                String file = audioItem.getUri();
                if (file != null  &&  file.length() > 0) {
                    title = audioItem.getUri();
                } else {
                    title = "";
                }
            }
        }
        // A null item reaches this line with an empty title, so the result is the listening_to
        // format with an empty argument; callers check for an empty result themselves.
        String result = getString(R.string.listening_to, title);
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Play hands this screen's playlist to the service and starts it at the playlist's current
        // index, or index 0 when there is no playlist; pause and stop only send the service's
        // matching action.
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(3);
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev130378.app269106.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev130378.app269106.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service is on our playlist it changes track itself; otherwise only the
                // local index moves and the rows are redrawn, so nothing starts playing.
                if (isPlayingOurPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingOurPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(NextMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any order other than SEQUENTIAL, shuffle included, switches to SEQUENTIAL, so
                // the box toggles between the two.
                PlayOrder order = getPlaylistMode();
                if (order == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the
                // mode counts as OFF, so the first tap sets ONE_TRACK.
                RepeatMode order = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (order) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // onCreateContextMenu stores the list row as the item id and the action as the group id;
        // for example "Share" on row 4 arrives as group 4, id 4, and with listOffset 0 acts on
        // playlist item 4.
        boolean result = false;

        int position = item.getItemId();
        // The assignment inside the condition sets result; an item id of -1 is passed on to the
        // superclass.
        if (result = (position != -1)) {
            result = true;
            position += listOffset;
            switch (item.getGroupId()) {
            case 1:
                // The allowed flags are checked again when the item is handled, so a disabled
                // sound type does nothing here.
                if (ringtoneAllowed) {
                    setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationAllowed) {
                    setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmAllowed) {
                    setAsSound(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                // The share text comes from buildTitle for the chosen item, falling back to the
                // app title; no activity is started when the item or playlist is missing.
                if (shareAllowed) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String title = buildTitle(audioItem);
                            if (title == null  ||  title.length() == 0) {
                                title = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
                            }
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    } 
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Both branches set pendingItem before showing dialog 3, because onPrepareDialog for
            // that dialog reads pendingItem to start the lookup.
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioItem.getSource().isLiveStream()) {
                            pendingItem = audioItem;
                            showDialog(3);
                        } else {
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                }
                break;
            // Group 11 downloads with AUTOPLAY true and group 12 with AUTOPLAY false; only
            // cacheable items that are not live streams qualify, through the bound cache service
            // or else a DOWNLOAD intent sent to the application context.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioItem.isCacheable()) {
                            if (!audioItem.getSource().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUri(), false, true);
                                } else {
                                    Intent i = new Intent("com.mivorio.dev130378.app269106.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    i.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", audioItem.getUri());
                                    i.putExtra("com.mivorio.dev130378.app269106.extra.AUTOPLAY", true);
                                    startService(i);
                                }
                            }
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioItem.isCacheable()) {
                            if (!audioItem.getSource().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUri(), false, false);
                                } else {
                                    Intent i = new Intent("com.mivorio.dev130378.app269106.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    i.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", audioItem.getUri());
                                    i.putExtra("com.mivorio.dev130378.app269106.extra.AUTOPLAY", false);
                                    startService(i);
                                }
                            }
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service; without it this does nothing.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            case 14:
                playTrack(position);
                break;
            case 15:
                playTrack(position);
                break;
            // Pause and stop only act when the row is the current track of the playlist the
            // service is using; auto-resume is turned off first.
            case 16:
                if (audioService != null && playlist != null  &&  playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.setPlayerType(3);
                    audioService.setAutoResume(false);

                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case 17:
                if (audioService != null && playlist != null  &&  playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.setPlayerType(3);
                    audioService.setAutoResume(false);

                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            // Rewind: for the playing row the service seeks to 0 and the cached progress is reset;
            // for other rows only the cached progress is reset, and rows are redrawn only when
            // something changed.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean needToNotifyAdapter = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.setPlayerType(3);
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        needToNotifyAdapter = true;
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                        }
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            needToNotifyAdapter = true;
                        }
                    }
                    if (needToNotifyAdapter) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached copy through the bound cache service or, when unbound, with a
            // DELETE intent to the application context.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(audioItem.getUri());
                        } else {
                            Intent i = new Intent("com.mivorio.dev130378.app269106.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            i.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", audioItem.getUri());
                            startService(i);
                        }
                    }
                }
                break;
            default:
                result = super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        // The controls stub is swapped to the radio controls layout before inflating; if inflation
        // returns null the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated root keeps the id from its own layout.
            stub.setInflatedId(-1);
            View root = stub.inflate();
            if (root == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) root.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // parseHexColor throws IllegalArgumentException for a bad string, in which
                        // case the title keeps its default colour.
                        titleView.setTextColor(ColorUtil.parseHexColor("#bebebe"));
                    } catch (IllegalArgumentException x) {
                    }
                }
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton!= null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        // onClick also handles prev, next and the shuffle/repeat indicators where the layout has them.
        for (int controlId : new int[] {R.id.prev, R.id.next, R.id.indicator_shuffle_box, R.id.indicator_repeat_box}) {
            View control = findViewById(controlId);
            if (control != null) {
                control.setOnClickListener(this);
            }
        }

        // -1 means the theme has not been resolved yet.
        if (themeId == -1) {
            themeId = ActivityHelper.getThemeStyle(this); 
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.setupHomeButton(actionBar, false, themeHelper.resolve(this, "button_grid"));
            ActivityHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = this.getListView();
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, this.getResources(), R.drawable.radio32248_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB value: alpha 0x7f, about half opacity, over dark grey 0x333333.
            int frostingColor = 0x7f333333;
            frosting.setBackgroundColor(frostingColor);
        }
        boolean showTrackInfo = false;
        // Restores track-info and refresh state; showTrackInfo is true when a lookup was still
        // pending or the info dialog was showing, and a saved status text is put back on the
        // title.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            showTrackInfo = pendingItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        String backupPlaylistPath = "Radio32248/radio_playlist_269106_130378_32248";
        needRestoreListPosition = false;
        
        // When the manager is already loading or expanding no new request is sent; the flags are
        // recomputed only on a fresh start, and the spinner is shown if an expansion is under way.
        if (Radio32248_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio32248_track_types, R.array.Radio32248_track_files);
                refreshPending = playlistExpandable;
            }
            // check if already expanding
            if (Radio32248_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio32248_track_types, R.array.Radio32248_track_files);
            if (playlistExpandable) {
                refreshPending = true;
                // The playlist is loaded from its file with a one-day maximum age, or 0 when track
                // info was showing or pending.
                long maxAge = 0;
                if (!showingTrackInfo  &&  !showTrackInfo) {
                    maxAge = DateUtils.DAY_IN_MILLIS * 1;
                }
                loadPlaylist(maxAge);
            } else {
                // A playlist that is not expandable is built at once from the resource arrays, so
                // the list can be filled here without waiting for a broadcast.
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setName(backupPlaylistPath).setResources(this,
                        R.array.Radio32248_track_files, R.array.Radio32248_track_titles, R.array.Radio32248_track_descriptions,
                        R.array.Radio32248_track_types).setExpansionMode(ExpansionMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName())
                        .build();
                refreshList(listView);
            }
        }
        
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityTheme.apply(this);
        
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Creates the adapter the first time and afterwards swaps the playlist into it; it then
     * restores the scroll position saved by savePosition under "listIndex" and "listTop".
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio32248);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int topOffset = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, topOffset);
            }
            if (needRestoreListPosition && playlist != null && audioService != null) {
                boolean playerHasPlaylist = playlist.isSameAs(audioService.getPlaylist());
                // && binds tighter than ||, so track 0 starts when the service is stopped, or when
                // it is paused on some other playlist; the flag is cleared so this happens once.
                if (audioService.isStopped()  ||  audioService.isPaused()  &&  !playerHasPlaylist) {
                    playTrack(0);
                }
                needRestoreListPosition = false;
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // info.position is used as the item id of every entry, and onContextItemSelected adds
        // listOffset to it again.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                String title = audioItem.getTitle();
                menu.setHeaderTitle(title);
                // The track info entry is only offered for a real item; an invalid index adds no
                // entries at all.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed) {
                // Ringtone needs both the allowed flag and a phone radio.
                if (hasTelephony()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 0:
            dialog = AboutDialogs.createAboutDialog(this);
            break;
        case 2:
            LayoutInflater inflater = LayoutInflater.from(this);
            // The inflated view is kept in trackInfoView because onPrepareDialog fills it and
            // onSaveInstanceState reads its scroll position.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.track_info_dialog_title);
            builder.setView(trackInfoView);
            builder.setPositiveButton(android.R.string.ok, new ClearFlagOnClickListener(this));
            builder.setOnCancelListener(new LoadCancelListener(this));

            dialog = builder.create();
            break;
        case 3:
            // Dialog 3 is an indeterminate spinner shown while onPrepareDialog runs the lookup;
            // cancelling it goes through TaskCancelListener.
            ProgressDialog d = new ProgressDialog(this);
            dialog = d;
            d.setMessage(getString(R.string.getting_track_info));
            d.setIndeterminate(true);
            d.setOnCancelListener(new TaskCancelListener(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share intent is built when the menu is created, so it holds whatever was playing at
        // that time.
        if (shareEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    provider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only for a playlist that can be refreshed, and a spinner
        // requested before the menu existed is shown now.
        if (refreshPending) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;            
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        // Cancels the running lookup so its callback no longer reaches this activity; the service
        // reference is dropped and the background drawables are detached from the image view.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        this.audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        // Converts the list row into a playlist index; a negative result starts nothing.
        int trackPosition = position + listOffset;
        if (trackPosition >= 0) {
            playTrack(trackPosition);
        }
        super.onListItemClick(listView, v, position, id);
    }

    /**
     * Makes the row current, then checks that the adapter has an item there before asking the
     * service to play that index with auto-resume off.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        Object item;
        // make sure there is an item at this position
        item = (AudioItem) getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.setPlayerType(3);
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev130378.app269106.extra.TRACK_INDEX", position);
                startService(intent);
                // Clearing the cached view makes updateNowPlaying refetch the title, since it only
                // sets the title while trackTitleView is null.
                trackTitleView = null;
                // Binding with the same intent is done only when not yet bound; otherwise the
                // now-playing display is refreshed at once.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean handled = false;
        switch (itemId) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;
        case R.id.refresh:
            savePosition();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            Intent shareIntent = buildShareIntent();
            startActivity(shareIntent);
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            // The shuffle items leave handled false, so ActivityHelper and the superclass still
            // see them after the mode is set.
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            handled = false;
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            handled = false;
            break;
        case R.id.repeat_mode_off:
            // The repeat items count as handled only when a playlist exists; without one they fall
            // through to ActivityHelper and the superclass.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
                break;
            }
            handled = false;
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
                break;
            }
            handled = false;
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
                break;
            }
            handled = false;
            break;
        case R.id.goto_current_track:
            // Scrolls to the service's current track as a list row (index minus listOffset), or
            // shows a toast when the service is on another playlist or its index is not valid
            // here.
            if (isPlayingOurPlaylist() && playlist.isValidIndex(audioService.getPlaylist().getCurrentIndex())) {
                getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - listOffset);
            } else {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            handled = true;
            break;
        }
        if (!handled) {
            handled |= ActivityHelper.handleOptionsItem(this, item);
        }
        if (!handled) {
            handled |= super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // The scroll position is saved on every pause so refreshList can restore it later.
        savePosition();
        configChanging = false;
    }

    /**
     * Applies the mode to both the service and this playlist, stores its name under "REPEAT_MODE"
     * in the shared AudioActivity preferences, and shows a toast only for a non-empty message, so
     * the menu items, which pass null, stay silent.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app269106.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null  &&  message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Updates this playlist and also the service's current playlist, which may be a different
     * object, then stores the order under "PLAYLIST_MODE"; the toast follows the same rule as
     * setRepeatMode.
     */
    private void setPlaylistMode(PlayOrder playlistMode, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(playlistMode);
        }
        Playlist activePlaylist;
        if (audioService != null) {
            activePlaylist = audioService.getPlaylist();
        } else {
            activePlaylist = null;
        }
        if (activePlaylist != null) {
            activePlaylist.setPlayOrder(playlistMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app269106.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (message != null  &&  message.length() > 0) {
            showToast(message);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled from the trackInfo strings only while showingTrackInfo is set; each
        // of artist, album, year, stream status and description hides its heading, line and text
        // when empty.
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // A missing or empty title shows the track_has_no_title text instead of
                        // hiding the field.
                        if (trackInfoTitle != null  &&  trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null  &&  trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null  &&  trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null  &&  trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null  &&  trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null  &&  trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (sv != null) {
                                // The scroll position is applied by a posted runnable, which runs
                                // after the dialog has laid out its text.
                                sv.post(new Radio32248ScrollToPositionRunnable(this, sv));
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the lookup for pendingItem: asset files are read from their file
            // descriptor, other stored files are fetched by URI, and live streams are queried for
            // stream status.
            final AudioItem audioItem = pendingItem;
            if (audioItem != null) {
                if (!audioItem.getSource().isLiveStream()) {
                    final Radio32248InfoCallback callback = new Radio32248InfoCallback(this, audioItem);
                    pendingItem = audioItem;
                    boolean isFileBased = audioItem.isAsset();
                    if (isFileBased) {
                        MetadataTask task = new MetadataTask(callback);
                        infoTask = task;
                        AssetFileDescriptor fd = null;
                        try {
                            String assetPath = audioItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // An asset path is prefixed with the playlist folder, e.g. folder
                            // "music" and URI "a.mp3" open "music/a.mp3".
                            if (folder != null  &&  !"".equals(folder)) {
                                assetPath = folder + '/' + assetPath; 
                            }
                            fd = getAssets().openFd(assetPath);
                            task.execute(fd);
                        } catch (IOException x) {
                            x.printStackTrace();
                            infoTask = null;
                            pendingItem = null;

                            if (uiHandler != null) {
                                uiHandler.post(new Radio32248ShowTrackRunnable(this, audioItem));
                            }
                        }
                    } else {
                        StreamLoadTask task = new StreamLoadTask(callback);
                        infoTask = task;
                        task.execute(audioItem.getUri());
                    }
                } else {
                    // A live stream is queried only when its URI differs from lastHtml; otherwise
                    // empty metadata is posted, which fillTrackInfo turns into title-only info.
                    if (differsFromLast(audioItem.getUri())) {
                        pendingItem = audioItem;
                        final TrackLoadListener listener = new TrackLoadListener(Radio32248.this, audioItem);
                        StreamStatusTask task = new StreamStatusTask(listener);
                        infoTask = task;
                        task.execute(audioItem.getUri());
                    } else {
                        postTrackInfo(audioItem, StreamMetadata.empty());
                    }
                }
            } else {
                // With no pending item an error notifier is posted on the UI handler instead.
                if (uiHandler != null) {
                    uiHandler.post(new TrackInfoErrorNotifier(this));
                }
            }
        }
    }
    
    /**
     * Returns false for a null URI, otherwise true unless the URI equals lastHtml.
     */
    private boolean differsFromLast(String trackUrl) {
        boolean differs = false;
        if (trackUrl != null) {
            differs = !trackUrl.equals(lastHtml);
        }
        return differs;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are reloaded on restart: EXPANDED status triggers a fresh
        // expansion, SAVED a load with a one-day maximum age, and any other status does nothing.
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Radio32248_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = DateUtils.DAY_IN_MILLIS * 1;
                loadPlaylist(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Parked in listState and applied in onResume, then cleared so it is used once.
        listState = savedInstanceState.getParcelable("listState");
    }
    
    private Parcelable listState;
    int themeId = -1;

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change in progress; onPause sets the flag back to false.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list's scroll state is saved as well as the track-info fields; the keys match those
        // read back in onCreate and onRestoreInstanceState.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is taken from the live dialog view only while the info dialog is
        // showing; otherwise the earlier saved value is not written.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View sv = trackInfoView.findViewById(R.id.scrollview);
                if (sv != null) {
                    trackInfoScrollY = sv.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshPending);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        ActivityHelper.applyActionBarTheme(getSupportActionBar(), themeId);
        // The player type preference is reread on every start.
        playerType = PodcastPreferences.getPlayerType(this);
        // Binds with the START action only when neither bound nor already binding, which avoids a
        // second bind when onStart repeats before the connection completes.
        if (!serviceBound) {
            if (!serviceBinding) {
                serviceBinding = true;
                Intent intent = new Intent("com.mivorio.dev130378.app269106.audio.action.START", null, this, AudioService.class);
                intent.putExtra("com.mivorio.dev130378.app269106.extra.PLAYER_TYPE", 3);
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            }
        }
        // Each receiver is created and registered only while its field is null; onStop unregisters
        // it and nulls the field, so every start registers exactly one of each.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app269106.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev130378.app269106.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev130378.app269106.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev130378.app269106.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev130378.app269106.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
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
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app269106.Radio32248.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev130378.app269106.Radio32248.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app269106.Radio32248.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app269106.Radio32248.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app269106.Radio32248.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable  &&  !Radio32248_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }
        // Unbinding resets both flags so the next onStart binds again.
        if (serviceBound) {
            unbindService(playbackConnection);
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
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so later lookups find the views of the current layout, and any
        // refresh spinner is removed.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
    
    /**
     * Maps a RingtoneManager type to its display name for messages; any other type throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * One Toast is reused, so quick repeated taps replace the text instead of queueing several
     * toasts; null or empty messages are ignored.
     */
    private void showToast(final String message) {
        if (message != null  &&  message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                 toast.setText(message);
                 toast.show();
            }
        }
    }

    private Toast toast = null;
    
    final void setTrackTitle(String title) {
        // statusText is updated even when the view cannot be found, so the saved state still holds
        // the title.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    boolean isCached(String uri) {
        // True only when the cache service is bound, the URI is non-empty and the file at the
        // service's path for it exists.
        return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
    }

    void postTrackInfo(AudioItem item, StreamMetadata metadata) {
        // Clears the lookup state before posting, so a new lookup can start while the result
        // runnable is still waiting to run.
        infoTask = null;
        pendingItem = null;
        if (uiHandler != null) {
            uiHandler.post(new Radio32248StreamInfoRunnable(this, item, metadata));
        }
    }

    /**
     * Drops the pending lookup only; the trackInfo* strings stay for onPrepareDialog(2).
     */
    void clearTrackInfo() {
        infoTask = null;
        pendingItem = null;
    }

    /**
     * onPrepareDialog(2) fills the views; a new result starts at the top of the scroll view.
     */
    void updateTrackInfoViews() {
        trackInfoScrollY = 0;
    }

    static String formatTime(int ms) {
        return TimeFormat.format(ms);
    }

    void fillTrackInfo(AudioItem item, StreamMetadata metadata) {
        // Null metadata or the very StreamMetadata.empty() instance (compared by reference) gives
        // only the item title and an empty stream status.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty song title is added under the station title after a blank line.
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Stream status text: online when status is non-zero, then current and unique
            // listeners, peak, maximum and bitrate, one per line.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared for every result, so only title, stream status and
        // description show in dialog 2.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Moves the service's position into a newly built playlist and then gives it to the service;
     * if the service holds a playlist that is neither equal to nor isSameAs this one, it returns
     * early and the service keeps its own.
     */
    private void syncServicePlaylist(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist activePlaylist = audioService.getPlaylist();
            if (activePlaylist != null) {
                // prepareComparison is called before equals, which Playlist needs before
                // comparing.
                Playlist.prepareComparison();
                if (!activePlaylist.equals(this.playlist)) {
                    if (!activePlaylist.isSameAs(playlist)) {
                        return;
                    }
                    // When the service's index is unset or its item no longer matches the item
                    // being played, the playing item is searched for in the new playlist by item
                    // and then by URI; e.g. a service playing a URI found at index 5 makes 5
                    // current.
                    int pos = activePlaylist.getCurrentIndex();
                    if (pos == -1  ||  !AudioItem.isSameItem(activePlaylist.getItem(pos), audioService.getCurrentItem())) {
                        // find the track the service is playing
                        AudioItem nowPlaying = audioService.getCurrentItem();
                        if (nowPlaying != null) {
                            pos = playlist.indexOf(nowPlaying);
                            if (pos == -1) {
                                pos = playlist.indexOfUri(nowPlaying.getUri());
                            }
                        } else {
                            pos = -1;
                        }
                    }
                    if (playlist.isValidIndex(pos)) {
                        playlist.setCurrentIndex(pos);
                    }
                }
                // The playback state is copied even when the service's playlist equals this one,
                // so the rows show the right state.
                playlist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(3);
        }
    }

    /**
     * Builds an empty named playlist, publishes it as the manager's current playlist, then sends
     * EXPAND with the resource array ids and file name and asks for a save afterwards; the result
     * arrives as PLAYLIST_EXPANDED or ERROR.
     */
    final void expandPlaylist() {
        final ExpansionMode mode = ExpansionMode.AUTOMATIC;
        String backupPlaylistPath = "Radio32248/radio_playlist_269106_130378_32248";
        final PlayOrder order = getPlaylistMode();
        final RepeatMode repeat = RepeatMode.OFF;
        PlaylistExpander expander = null;
        Intent newIntent = new Intent("com.mivorio.dev130378.app269106.Radio32248.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio32248_PlaylistManager.class);
        expander = new PlaylistExpander(this);
        Playlist newPlaylist = expander.setName(backupPlaylistPath).setExpansionMode(mode).setPlayOrder(order).setRepeatMode(repeat).setOwner(this.getClass().getName()).build();
        if (newPlaylist != null) {
            Radio32248_PlaylistManager.setCurrentPlaylist(newPlaylist);
            newIntent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILES_RES_ID", R.array.Radio32248_track_files);
            newIntent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio32248_track_titles);
            newIntent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio32248_track_descriptions);
            newIntent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio32248_track_types);
            newIntent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", "Radio32248_playlist.json");
            newIntent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        
            startService(newIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }
    
    final PlayOrder getPlaylistMode() {
        PlayOrder mode;
        // This screen's playlist's order, else the service's, else SEQUENTIAL.
        mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayOrder();
            } else {
                if (audioService != null) {
                    mode = audioService.getPlayOrder();
                } else {
                    mode = PlayOrder.SEQUENTIAL;
                }
            }
        }
        return mode;
    }
    
    private void savePosition() {
        // Saves the first visible row and its top pixel offset, negative when the row is partly
        // scrolled off, plus the player state and current index when a playlist exists.
        int index = getListView().getFirstVisiblePosition();
        int topOffset = 0;
        View itemView = getListView().getChildAt(0);
        if (itemView != null) {
            topOffset = itemView.getTop();
        }
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", topOffset);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    private void loadPlaylist(long maxAge) {
        // The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast; maxAge is
        // passed through as given.
        Intent newIntent = new Intent("com.mivorio.dev130378.app269106.Radio32248.PlaylistManager.action.LOAD", null, this, Radio32248_PlaylistManager.class);
        newIntent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", "Radio32248_playlist.json");
        newIntent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(newIntent);
    }

    final void savePlaylist() {
        Intent newIntent = new Intent("com.mivorio.dev130378.app269106.Radio32248.PlaylistManager.action.SAVE", null, this, Radio32248_PlaylistManager.class);
        newIntent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", "Radio32248_playlist.json");
        // The playlist is published before the service starts, because the SAVE request carries
        // only the file name.
        Radio32248_PlaylistManager.setCurrentPlaylist(playlist);
        startService(newIntent);
    }

    private boolean hasTelephony() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony; otherwise any phone type except
        // NONE does.
        if (telephony == null) {
            return true;
        }
        int phoneType = telephony.getPhoneType();
        return phoneType != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
     * the item is not a live stream, and a ringtone has a phone radio, then hands item, folder and
     * type to SetRingtoneService.
     */
    private void setAsSound(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }
                if (audioItem != null) {
                    if (audioItem.getSource().isLiveStream()) {
                        String msg = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType));
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony()  &&  (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        String msg = getString(R.string.unable_to_set_ringtone_on_wifi);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev130378.app269106.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev130378.app269106.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev130378.app269106.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String msg = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    private Intent buildShareIntent() {
        String nowPlaying = "";
        // Prefers the service's now-playing text, plus its URI when shown; a no_track text is
        // skipped. Without a service track the playlist's current item is used, and the app title
        // is the final fallback.
        if (audioService != null  &&  audioService.hasTrack()) {
            String audioTitle = audioService.getNowPlayingText();
            if (audioTitle != null  &&  audioTitle.length() > 0  &&  !audioTitle.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, audioTitle);
            }
            AudioItem nowPlayingAudioItem = audioService.getCurrentItem();
            if (nowPlayingAudioItem != null) {
                if (nowPlayingAudioItem.showsUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += nowPlayingAudioItem.getUri();
                }
            }
        } else if (playlist != null) {
            if (playlist.getCurrentIndex() != -1) {
                nowPlaying = buildTitle(playlist.getCurrentItem());
            }
        }
        if (nowPlaying == null  ||  nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
        }
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
        return shareIntent;
    }

    private void showRefreshProgress() {
        // Before the menu exists only progressPending is set, and onCreateOptionsMenu shows the
        // spinner later.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }
    
    AudioItem pendingItem;
    private View trackInfoView;
    
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Clearing progressPending also cancels a spinner that was requested but not yet shown.
        progressPending = false;
    }
    
    /**
     * Compares playlist identity as defined by isSameAs, not object identity.
     */
    final boolean isPlayingOurPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }
    
    final void updateNowPlaying() {
        int position = -1;
        // Only acts while the service is on our playlist; the title is set only while
        // trackTitleView is null, which playTrack and onStop arrange.
        if (audioService != null  &&  isPlayingOurPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                position = audioService.getPosition();
                // A position of -1 shows "0:00".
                if (position != -1) {
                    String timeNowStr = TimeFormat.format(position);
                    setTimeText(timeNowStr);
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    // The ticker is posted one second ahead only while playing and only once the
                    // time view exists.
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(positionUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    void setTimeText(String text) {
        // Looked up lazily because the controls are inflated from a stub and may be absent.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean reallyPlaying;
        // Playing counts only when it is on our playlist, so playback of another playlist shows
        // the play button here; exactly one of play and pause is visible when both exist.
        reallyPlaying = isPlaying  &&  isPlayingOurPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton!= null) {
            if (reallyPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (reallyPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
}
