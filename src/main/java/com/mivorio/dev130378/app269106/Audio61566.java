/*
 * Playlist screen for audio tracks. onCreate builds the controls and either asks
 * Audio61566_PlaylistManager to load a saved playlist or builds one at once from resource arrays,
 * and a PlaylistAdapter shows it. Playback runs in AudioService, which is bound in onStart
 * together with AudioCacheService. Its state comes back through four broadcast receivers,
 * registered in onStart and removed in onStop, that call the package-visible methods here such as
 * refreshControls, setTrackTitle and updateCacheIcon. Clicks and menu items become service
 * intents. Shuffle and repeat choices go to the playlist, the service and shared preferences, and
 * the track info dialogs fetch metadata through tasks whose results are posted back on the
 * handler.
 */
package com.mivorio.dev130378.app269106;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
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
 * List activity for an audio playlist, built like the radio screens: it binds to the audio service
 * for playback and mirrors its state through broadcast receivers registered in onStart and
 * unregistered in onStop. Unlike the radios it shows a seek bar the user can drag, binds the audio
 * cache service with its own cache file, and its track info shows a file's genre and comment where
 * the radios show the year and the stream status.
 */
public class Audio61566 extends SherlockListActivity implements View.OnClickListener {

    /**
     * -1 marks the colour as not yet read. onCreate fills it from ActivityHelper.getThemeStyle,
     * and onStart and the share text reuse it.
     */
    int themeColor = -1;
    /**
     * Context menu group ids; onContextItemSelected switches on the group id, and the item id
     * carries the list row.
     */
    private static final int CONTEXT_MENU_SET_AS_RINGTONE = 1,
            CONTEXT_MENU_SET_AS_NOTIFICATION_SOUND = 2,
            CONTEXT_MENU_SET_AS_ALARM_SOUND = 3,
            CONTEXT_MENU_SHARE = 4,
            CONTEXT_MENU_TRACK_INFO = 6;
    /**
     * Keys in the activity's own preferences file (getPreferences), written by saveListPosition.
     * The first two restore the scroll place in updateListAdapter.
     */
    private static final String PREF_LIST_INDEX = "listIndex";
    private static final String PREF_LIST_TOP = "listTop";
    private static final String PREF_PLAYER_STATE = "playerState";
    private static final String PREF_CURRENT_TRACK = "currentTrack";
    /**
     * Named preferences file holding PLAYLIST_MODE and REPEAT_MODE, kept apart from the
     * getPreferences file that holds the list position.
     */
    private static final String AUDIO_PREFERENCES = "com.mivorio.dev130378.app269106.AudioActivity";

    /**
     * Action of the intent that binds the cache service in onStart.
     */
    private static final String CACHE_ACTION_START = "com.mivorio.dev130378.app269106.AudioCache.action.START";
    /**
     * Playlist name given to both PlaylistExpander builds, so the playlist from onCreate and the
     * one from expandPlaylist carry the same name.
     */
    private static final String AUDIO_FOLDER = "Audio61566/audio_playlist_269106_130378_61566";
    /**
     * File the playlist manager loads from and saves to, passed with every load, expand and save
     * request.
     */
    private static final String PLAYLIST_FILE = "Audio61566_playlist.json";

    /**
     * Ids for showDialog and onCreateDialog. 0 is the About dialog that
     * ActivityHelper.handleOptionsItem opens.
     */
    static final int
        DIALOG_ABOUT = 0,
        TRACK_INFO_DIALOG = 2,
        GETTING_TRACK_INFO_DIALOG = 3;

    /**
     * Saved instance state keys. onSaveInstanceState writes each of them and onCreate reads them
     * back; the list scroll state uses its own "listState" key.
     */
    private static final String
        KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo",
        KEY_TRACK_INFO_TITLE = "TrackInfoTitle",
        KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum",
        KEY_TRACK_INFO_ARTIST = "TrackInfoArtist",
        KEY_TRACK_INFO_GENRE = "TrackInfoGenre",
        KEY_TRACK_INFO_COMMENT = "TrackInfoComment",
        KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription",
        KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY",
        KEY_GETTING_TRACK_INFO = "GettingTrackInfo",
        KEY_FAILED_TRACK_ID = "LastBad7Html",
        KEY_STATUS_TEXT = "StatusText",
        KEY_PROGRESS_PENDING = "StartProgressWhenActionReady",
        KEY_NEED_REFRESH_ACTION = "NeedRefreshAction",
        KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * Shared by every instance; onCreate asks it whether the grid drawable exists, which decides
     * the home button's icon.
     */
    private static IconResolver iconResolver = new IconResolver();

    /**
     * Null until bound and again after onDestroy, so each use here is guarded by a null check or
     * by isServicePlayingPlaylist.
     */
    AudioService audioService;
    boolean audioServiceBound;
    /**
     * Set when a bind is requested and cleared in onStop; together with audioServiceBound it keeps
     * onStart and playTrack from issuing a second bind.
     */
    private boolean audioServiceStarted;
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    /**
     * Same rule as audioServiceStarted, for the cache service bind.
     */
    private boolean cacheServiceStarted;

    private final ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
    private final ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);

    /**
     * Replaced by the playlist manager receiver when a playlist arrives; it stays null while a
     * load or expansion is pending.
     */
    Playlist playlist;
    SeekBar seekBar;
    /** The current time label; it blinks while playback is paused. */
    TextView blinkingIcon;
    boolean blinkVisible;
    /**
     * Drives the paused blink of the time label; stopTimeBlink and onStop stop it.
     */
    ProgressHelper progressHelper = new ProgressHelper(new Audio61566BlinkRunnable(this));
    /**
     * Progress refresh started by refreshControls. resetSeekBar, refreshControls and onStop remove
     * its pending posts from the seek bar before anything else touches the bar.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable(this);
    /**
     * Current cache state pass; updateCacheIcon cancels it before starting another, and onStop
     * cancels it.
     */
    CacheStateUpdateTask cacheTask;
    /**
     * Created with the activity on the main thread, so runnables posted by the track info paths
     * run there.
     */
    private final Handler handler = new Handler();

    /**
     * Track info texts filled by applyTrackInfo or the file metadata callback, shown by
     * onPrepareDialog and kept across rotation.
     */
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription;
    /**
     * True while the track info dialog is meant to be up; onPrepareDialog fills the view only
     * then.
     */
    boolean trackInfoShowing;
    /**
     * Scroll offset of the track info text, saved on rotation and set back to 0 by
     * updateFavoriteStatus.
     */
    int scrollPosition;
    private View trackInfoView;
    /**
     * Item whose info is being fetched. It is non-null only while the progress dialog waits, and
     * it is saved so onCreate knows a fetch was under way.
     */
    AudioItem pendingItem;
    /**
     * Running metadata task; onDestroy cancels it, and the result paths clear it.
     */
    Cancellable trackInfoTask;
    /**
     * Written from metadata callbacks and read on the UI thread, hence volatile; kept across
     * rotation through KEY_FAILED_TRACK_ID.
     */
    volatile String failedTrackId;
    /**
     * When set, updateListAdapter starts track 0 if the service is stopped, or paused on another
     * playlist, and then clears it; onCreate starts with it cleared.
     */
    boolean refreshOnConnect;

    /**
     * Context menu switches. With these initial values only the share and track info entries are
     * added, and onContextItemSelected checks the same flags again.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Chooses between wiring the share action provider and removing the share item from the
     * options menu.
     */
    private boolean shareActionEnabled = false;

    /**
     * Whether the track list is built by expansion through the playlist manager. Then the playlist
     * is saved in onStop and reloaded or expanded in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Refresh item whose action view becomes the spinner; null while the menu is not built or when
     * it has no refresh item.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the refresh item exists, so onCreateOptionsMenu can
     * show it later; it is kept across rotation.
     */
    private boolean progressPending;
    private boolean needRefreshAction;
    /**
     * Last text given to setTrackTitle. It is restored after rotation and compared with the
     * no-track text before the title is blanked.
     */
    String statusText;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView backgroundImage;
    /**
     * List scroll state saved on rotation and applied in onResume, then dropped so it applies only
     * once.
     */
    private Parcelable listState;
    /**
     * One toast is reused, so quick taps replace its text instead of queuing new toasts.
     */
    private Toast toast = null;

    /**
     * Each receiver is created and registered in onStart and unregistered and nulled in onStop;
     * the null checks there stop a double registration.
     */
    private Audio61566$AudioServiceReceiver audioServiceReceiver;
    private Audio61566$SetRingtoneReceiver setRingtoneReceiver;
    private Audio61566$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio61566$AudioCacheServiceReceiver audioCacheServiceReceiver;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The shared radio controls layout is inflated into the stub, and the stub is hidden if
        // nothing comes back. NO_ID leaves the inflated view with its own id, so the control ids
        // below still match.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            if (musicControlsStub.inflate() == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }

        // Every control is routed to onClick; ids missing from the layout are skipped.
        int[] buttons = { R.id.play, R.id.pause, R.id.stop, R.id.prev, R.id.next,
                R.id.indicator_shuffle_box, R.id.indicator_repeat_box };
        for (int id : buttons) {
            View button = findViewById(id);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
        playButton = (ImageButton) findViewById(R.id.play);
        pauseButton = (ImageButton) findViewById(R.id.pause);

        // The user drags the seek bar to move playback; it is shown once the service is connected.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new Audio61566SeekBarListener(this));
        }

        if (themeColor == -1) {
            themeColor = ActivityHelper.getThemeStyle(this);
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // false keeps the home button on, and the grid icon replaces the Up arrow when the
            // drawable is found.
            ActivityHelper.setupHomeButton(ab, false, iconResolver.resolve(this, "button_grid"));
            ActivityHelper.applyTheme(this, ab, themeColor);
        }

        ListView lv = getListView();

        registerForContextMenu(lv);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio61566_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean trackInfoActive;
        // After rotation the track info state comes back. A pending fetch (a saved pendingItem)
        // counts as active info, just like a dialog that was showing.
        if (savedInstanceState != null) {
            trackInfoShowing = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            failedTrackId = savedInstanceState.getString(KEY_FAILED_TRACK_ID);
            pendingItem = savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
            trackInfoActive = pendingItem != null ? true : trackInfoShowing;

            infoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            infoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            infoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            infoGenre = savedInstanceState.getString(KEY_TRACK_INFO_GENRE);
            infoComment = savedInstanceState.getString(KEY_TRACK_INFO_COMMENT);
            infoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            scrollPosition = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            // The restored title is shown at once, before any service broadcast arrives.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean(KEY_PROGRESS_PENDING);
            needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        } else {
            trackInfoActive = false;
        }

        // Start with no pending auto-play; updateListAdapter acts on this only when it is set.
        refreshOnConnect = false;
        // When the manager is idle, an expandable list is loaded from its saved file, and any
        // other list is built here from the resource arrays and shown at once.
        if (!Audio61566_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio61566_track_types, R.array.Audio61566_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 0 is passed as the maximum cache age while track info is in play. Otherwise it
                // is one day, 24 × 3600 × 1000 = 86,400,000 ms.
                long maxAge = 0;
                if (!trackInfoShowing && !trackInfoActive) {
                    maxAge = 24 * 3600 * 1000;
                }
                loadPlaylist(maxAge);
            } else {
                // playlist is still null here, so getPlaylistMode and getRepeatMode return the
                // choices stored in preferences.
                playlist = new PlaylistExpander(this)
                    .setName(AUDIO_FOLDER)
                    .setResources(this, R.array.Audio61566_track_files, R.array.Audio61566_track_titles,
                            R.array.Audio61566_track_descriptions, R.array.Audio61566_track_types)
                    .setExpansionMode(ExpansionMode.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(this.getClass().getName())
                    .build();

                updateListAdapter(lv);
            }
        } else {
            // While the manager is busy, the list waits for its broadcast. A fresh create works
            // out the flags itself, and a restored one keeps the saved flags.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio61566_track_types, R.array.Audio61566_track_files);
                needRefreshAction = playlistExpandable;
            }
            // A running expansion shows the spinner, or marks it as pending until the menu exists.
            if (Audio61566_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // The volume keys then change music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this, ((LinearLayout) findViewById(R.id.contentLayout)));
        ActivityTheme.apply(this);
    }

    /**
     * Turns a millisecond position into the time label text through TimeFormat.
     */
    static String formatPlaybackPosition(int millis) {
        return TimeFormat.format(millis);
    }

    /**
     * A constant feature flag; the branches it guarded are gone.
     */
    static boolean checkState() {
        return true;
    }

    /**
     * Whether the audio service should use the cache (passed to setAutoResume); the branches
     * it guarded are gone.
     */
    static boolean getPlaybackOption() {
        return false;
    }

    /**
     * Builds the track info texts. Stream metadata, when present and not the empty marker, adds
     * the song title below a blank line and a block of status and listener counts in the comment.
     */
    void applyTrackInfo(AudioItem audioItem, StreamMetadata streamMetadata) {
        // The empty marker is compared by identity, so only the shared StreamMetadata.empty()
        // instance counts as no metadata.
        if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // A song title goes after a blank line, e.g. title "Station" and song "Tune" give
            // "Station", an empty line, then "Tune".
            if (streamMetadata.getSongTitle().length() > 0) {
                infoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + streamMetadata.getSongTitle();
            } else {
                infoTitle = audioItem.getTitle();
            }
            // Comment block, one line each: online when the status is non-zero and offline
            // otherwise, current and unique listeners, peak, maximum, bitrate.
            infoComment = new StringBuilder()
                    .append(streamMetadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(streamMetadata.getCurrentListeners()),
                            Integer.valueOf(streamMetadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(streamMetadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(streamMetadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(streamMetadata.getBitrate())))
                    .toString();
        } else {
            infoTitle = audioItem.getTitle();
            infoComment = "";
        }
        // Stream info has no artist, album or genre, so showInfoRow hides those rows.
        infoArtist = "";
        infoAlbum = "";
        infoGenre = "";
        infoDescription = audioItem.getDescription();
    }

    /**
     * Ends the fetch and posts the result runnable. Clearing pendingItem first means a rotation
     * after this point no longer counts as a fetch under way.
     */
    void prepareTrack(AudioItem audioItem, StreamMetadata streamMetadata) {
        trackInfoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new PrepareTrackRunnable(this, audioItem, streamMetadata));
        }
    }

    void updateFavoriteStatus() {
        // The next track info dialog opens at the top.
        scrollPosition = 0;
    }

    void setStatusToStopped() {
        // Forgets the finished task so onDestroy has nothing to cancel.
        trackInfoTask = null;
    }

    void updateTrackInfoDisplay() {
        // Forgets the item so a later rotation does not treat the fetch as still pending.
        pendingItem = null;
    }

    /**
     * A null id never counts as different, so no fetch starts.
     */
    boolean setCacheState(String id) {
        // True only for a non-null id other than the last failed stream. For example,
        // failedTrackId "a" and id "a" give false, so onPrepareDialog shows empty metadata without
        // a fetch.
        if (id != null) {
            return !id.equals(failedTrackId);
        } else {
            return false;
        }
    }

    /**
     * True when the cache service is bound and its file for this uri exists on disk; a null or
     * empty uri gives false.
     */
    boolean isFlashCacheItem(String uri) {
        return cacheService != null && cacheServiceBound && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Seeking needs a prepared track that is not a live stream.
     */
    boolean canSeek() {
        return audioService != null && audioService.hasTrack()
                && !audioService.getCurrentItem().getSource().isLiveStream()
                && (audioService.isPlaying() || audioService.isPaused());
    }

    /** Starts the paused blink of the current time. */
    void updateDurationDisplay() {
        // Called for a pause broadcast, and after a load when the service is paused on this
        // playlist.
        if (progressHelper != null) {
            progressHelper.startBlinking();
        }
    }

    void stopTimeBlink() {
        // The label is made visible again so that a blink stopped in its hidden phase does not
        // leave it blank.
        if (progressHelper != null && blinkingIcon != null) {
            progressHelper.stopBlinking();
            blinkingIcon.setVisibility(View.VISIBLE);
        }
    }

    void resetSeekBar() {
        // Looked up again because onStop nulls the field.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            // Pending refreshes are dropped first so they cannot move the bar off 0 again.
            seekBar.removeCallbacks(progressUpdater);
            seekBar.setProgress(0);
        }
        setPositionText("0:00");
    }

    /** Re-syncs the list with the service once it is connected. */
    void updatePlaybackBitrate() {
        updateListAdapter(getListView());
    }

    /**
     * Starts a new pass of the cache state task over the playlist (a running pass is cancelled
     * first); it needs the cache service.
     */
    void updateCacheIcon() {
        stopCacheUpdateTask();
        if (cacheService != null && cacheServiceBound && playlist != null) {
            // The task reads the activity through its audio field, set before execute.
            cacheTask = new CacheStateUpdateTask();
            cacheTask.audio = this;
            cacheTask.execute();
        }
    }

    void stopCacheUpdateTask() {
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
    }

    /** Shows the seek bar, which the shared controls keep hidden for the radio screens. */
    void updateViewForOrientation() {
        // Looked up again if onStop has cleared the field.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hands the playlist to the service. If the service holds a playlist that is not isSameAs this
     * one, it is left alone. If it holds the same one, the new copy first takes over its current
     * track and playback state.
     */
    void attachPlaylistToService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isSameAs(newPlaylist)) {
                    return;
                }
                // The service's index is used only if it still points at the service's current
                // item. Otherwise the item is searched for in the new list, first as an item and
                // then by uri; a match at row 4 gives index 4.
                int currentTrack = servicePlaylist.getCurrentIndex();
                if (currentTrack == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null) {
                        currentTrack = newPlaylist.indexOf(audioItem);
                        if (currentTrack == -1) {
                            currentTrack = newPlaylist.indexOfUri(audioItem.getUri());
                        }
                    } else {
                        currentTrack = -1;
                    }
                }
                // -1 or an index outside the list keeps the new playlist's own current index.
                if (newPlaylist.isValidIndex(currentTrack)) {
                    newPlaylist.setCurrentIndex(currentTrack);
                }
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Player type 0 is the one every play request from this screen passes.
            audioService.setPlaylist(newPlaylist);
            audioService.setPlayerType(0);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A negative position starts nothing; the superclass is still called.
        if (position >= 0) {
            playTrack(position);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Item ids carry the row and group ids the action, so onContextItemSelected needs no
        // lookup of the clicked view.
        AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = contextMenuInfo.position;
        // A row outside the playlist gets no entries at all.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(CONTEXT_MENU_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(CONTEXT_MENU_SET_AS_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(CONTEXT_MENU_SET_AS_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(CONTEXT_MENU_SET_AS_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(CONTEXT_MENU_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The playlist's order, or before there is a playlist the one stored by setPlaylistMode.
     */
    final PlayOrder getPlaylistMode() {
        if (playlist != null) {
            return playlist.getPlayOrder();
        }
        SharedPreferences prefs = getSharedPreferences(AUDIO_PREFERENCES, Context.MODE_PRIVATE);
        // Enum.valueOf throws if the stored text is not a PlayOrder name; with nothing stored the
        // order is SEQUENTIAL.
        return PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
    }

    /**
     * The playlist's repeat mode, or before there is a playlist the one stored by setRepeatMode.
     */
    final RepeatMode getRepeatMode() {
        if (playlist != null) {
            return playlist.getRepeatMode();
        }
        SharedPreferences prefs = getSharedPreferences(AUDIO_PREFERENCES, Context.MODE_PRIVATE);
        // Enum.valueOf throws on an unknown stored name; with nothing stored repeat is OFF.
        return RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    /**
     * Sets the order on the local playlist and on the service's playlist, which may be a different
     * object. It then stores the order and toasts msg; the menu items pass null, which shows no
     * toast.
     */
    private void setPlaylistMode(PlayOrder order, String msg) {
        if (playlist != null) {
            playlist.setPlayOrder(order);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(order);
        }
        SharedPreferences prefs = getSharedPreferences(AUDIO_PREFERENCES, Context.MODE_PRIVATE);
        // commit writes the file before returning.
        prefs.edit().putString("PLAYLIST_MODE", order.name()).commit();
        showToast(msg);
    }

    /**
     * Unlike the play order, the repeat mode is set on the service itself rather than on its
     * playlist.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(AUDIO_PREFERENCES, Context.MODE_PRIVATE);
        prefs.edit().putString("REPEAT_MODE", mode.name()).commit();
        showToast(msg);
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The row index, stored as the item id in onCreateContextMenu.
        int position = item.getItemId();
        switch (item.getGroupId()) {
            case CONTEXT_MENU_SET_AS_RINGTONE:
                if (ringtoneEnabled) {
                    setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case CONTEXT_MENU_SET_AS_NOTIFICATION_SOUND:
                if (notificationSoundEnabled) {
                    setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case CONTEXT_MENU_SET_AS_ALARM_SOUND:
                if (alarmEnabled) {
                    setAsSound(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            case CONTEXT_MENU_SHARE:
                if (shareEnabled) {
                    // The row is checked again because the playlist may have been replaced while
                    // the menu was open.
                    if (playlist != null && playlist.isValidIndex(position)) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getDisplayTitle(playlist.getItem(position)));
                        startActivity(shareIntent);
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case CONTEXT_MENU_TRACK_INFO:
                if (playlist != null && playlist.isValidIndex(position)) {
                    // The dialog's prepare step decides between live and file metadata.
                    pendingItem = playlist.getItem(position);
                    showDialog(GETTING_TRACK_INFO_DIALOG);
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Checks storage, the item, live streams and the phone in that order, and each failure toasts
     * with the sound type. Otherwise SetRingtoneService gets the item, folder and type, and its
     * result broadcast reaches SetRingtoneReceiver.
     */
    private void setAsSound(int position, int setAsType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem audioItem = playlist != null && playlist.isValidIndex(position) ? playlist.getItem(position) : null;
            if (audioItem == null) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            } else if (audioItem.getSource().isLiveStream()) {
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(setAsType)), Toast.LENGTH_LONG).show();
            } else if (!hasPhoneService() && (setAsType == RingtoneManager.TYPE_RINGTONE)) {
                // Only a ringtone needs a phone; notification and alarm sounds go ahead on a
                // device without one.
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra(SetRingtoneService.AUDIO_ITEM, audioItem);
                // playlist is non-null here because audioItem was taken from it.
                intent.putExtra(SetRingtoneService.AUDIO_FOLDER, playlist.getFolder());
                intent.putExtra(SetRingtoneService.RINGTONE_TYPE, setAsType);
                startService(intent);
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(setAsType)), Toast.LENGTH_LONG).show();
        }
    }

    private String getSoundTypeLabel(int setAsType) {
        switch (setAsType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }
        // Any type other than the three RingtoneManager types throws.
        throw new IllegalArgumentException("Invalid type: " + setAsType);
    }

    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE means there is none.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Each dialog is built here once per id, and onPrepareDialog fills its content every time
        // it is shown.
        switch (id) {
            case DIALOG_ABOUT:
                return AboutDialogs.createAboutDialog(this);

            case TRACK_INFO_DIALOG: {
                // Kept in a field so that onPrepareDialog and onSaveInstanceState can reach its
                // views.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Audio61566TrackInfoOkListener(this))
                    .setOnCancelListener(new Audio61566TrackInfoCancelListener(this))
                    .create();
            }
            case GETTING_TRACK_INFO_DIALOG: {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                // Cancelling the wait goes to CancelLoadingListener.
                dialog.setOnCancelListener(new CancelLoadingListener(this));
                return dialog;
            }
        }
        return super.onCreateDialog(id);
    }

    /**
     * Shows a field's heading, divider and text when the value is non-empty and hides them
     * otherwise.
     */
    private void showInfoRow(int headingId, int headingText, int lineId, int textId, String value) {
        // null and empty values both hide the row. A headingText of 0 keeps the heading text from
        // the layout.
        boolean shown = value != null && value.length() > 0;
        TextView heading = (TextView) trackInfoView.findViewById(headingId);
        if (heading != null) {
            if (headingText != 0) {
                heading.setText(headingText);
            }
            heading.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        View line = trackInfoView.findViewById(lineId);
        if (line != null) {
            line.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        TextView text = (TextView) trackInfoView.findViewById(textId);
        if (text != null) {
            if (shown) {
                text.setText(value);
            }
            text.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG) {
            // Runs only while trackInfoShowing is set; otherwise the view keeps its earlier
            // content.
            if (trackInfoShowing && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (infoTitle != null && infoTitle.length() > 0) {
                        titleView.setText(infoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                showInfoRow(R.id.artist_heading, 0, R.id.artist_line, R.id.artist_text, infoArtist);
                showInfoRow(R.id.album_heading, 0, R.id.album_line, R.id.album_text, infoAlbum);
                // The genre takes the radios' year row, the comment their stream status row.
                showInfoRow(R.id.year_heading, R.string.genre, R.id.year_line, R.id.year_text, infoGenre);
                showInfoRow(R.id.shoutcast_heading, R.string.comment, R.id.shoutcast_line, R.id.shoutcast_text, infoComment);
                showInfoRow(R.id.description_heading, 0, R.id.description_line, R.id.description_text, infoDescription);
                ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    // Posted so it runs after the dialog has laid out its text, then applies
                    // scrollPosition.
                    scrollView.post(new ScrollToPositionRunnable(this, scrollView));
                }
            }
        } else if (id == GETTING_TRACK_INFO_DIALOG) {
            // The progress dialog's prepare step starts the fetch. A live stream asks for its
            // stream status, an asset is read through a file descriptor, and any other file is
            // read by uri; each result is posted back on the handler.
            AudioItem audioItem = pendingItem;
            if (audioItem != null) {
                if (audioItem.getSource().isLiveStream()) {
                    // A stream uri equal to failedTrackId skips the network fetch and shows empty
                    // metadata.
                    if (setCacheState(audioItem.getUri())) {
                        StreamStatusTask task = new StreamStatusTask(new Audio61566TrackListener(this, audioItem));
                        trackInfoTask = task;
                        task.execute(audioItem.getUri());
                    } else {
                        prepareTrack(audioItem, StreamMetadata.empty());
                    }
                } else {
                    // Both file paths report to the same callback.
                    Audio61566TrackInfoCallback callback = new Audio61566TrackInfoCallback(this, audioItem);
                    if (audioItem.isAsset()) {
                        MetadataTask task = new MetadataTask(callback);
                        trackInfoTask = task;
                        try {
                            String path = audioItem.getUri();
                            // An asset path is relative to the playlist folder when there is one,
                            // e.g. folder "a" and uri "b.mp3" open "a/b.mp3".
                            String audioFolder = playlist != null ? playlist.getFolder() : null;
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                path = audioFolder + "/" + path;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(path);
                            task.execute(afd);
                        } catch (IOException e) {
                            // If the asset cannot be opened the fetch ends, and the item is handed
                            // to Audio61566ShowTrackRunnable without metadata.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Audio61566ShowTrackRunnable(this, audioItem));
                            }
                        }
                    } else {
                        StreamLoadTask task = new StreamLoadTask(callback);
                        trackInfoTask = task;
                        task.execute(audioItem.getUri());
                    }
                }
            } else {
                // No pending item means there is nothing to fetch, so the error runnable is posted
                // instead.
                if (handler != null) {
                    handler.post(new Audio61566TrackInfoErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The radio list options are added first, then the default options; the refresh item is
        // looked up only after both are in.
        MenuInflater itsMenu = this.getSupportMenuInflater();
        itsMenu.inflate(R.menu.radio_list_options_menu, menu);

        // With the flag off, the share item is removed and sharing stays only in the context menu.
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        itsMenu.inflate(R.menu.default_options_menu, menu);
        // Only expandable playlists keep a refresh item. A spinner requested earlier is shown now
        // that the item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Also drops a pending request, so the spinner does not appear when the menu is built later.
     */
    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Before the menu exists the request is parked in progressPending.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * With a service track, the text is the now-playing text in listening_to, followed by the uri
     * when the item shows it. Without one, it is the playlist's current row. If the result is
     * still empty, the app name is used.
     */
    private Intent createShareIntent() {
        String title = "";
        if (audioService != null && audioService.hasTrack()) {
            String serviceTitle = audioService.getNowPlayingText();
            if (serviceTitle != null && serviceTitle.length() > 0 && !serviceTitle.equals(getString(R.string.no_track))) {
                title = getString(R.string.listening_to, serviceTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (title.length() > 0) {
                    title += " ";
                }
                title += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            title = getDisplayTitle(playlist.getCurrentItem());
        }
        if (title.length() == 0) {
            // A no-track text without a uri, or no current row, ends up here.
            title = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeColor));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, title);
        return shareIntent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll place is saved before a refresh so that updateListAdapter can return
                // to it when the new list arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                handled = true;
                break;
            case R.id.repeat_mode_off:
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
                break;
            case R.id.repeat_mode_single:
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
                break;
            case R.id.repeat_mode_all:
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
                break;
            case R.id.goto_current_track:
                if (playlist != null && playlist.isValidIndex(playlist.getCurrentIndex())) {
                    getListView().setSelection(playlist.getCurrentIndex());
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            default:
                break;
        }
        // Items not handled here go to ActivityHelper for Home and About, then to the superclass.
        if (!handled && !ActivityHelper.handleOptionsItem(this, item)) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play first hands the playlist to the service, then starts at the playlist's
                    // current index, or 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(0);
                    final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int currentTrack = 0;
                    if (playlist != null) {
                        currentTrack = playlist.getCurrentIndex();
                    }
                    intent.putExtra(AudioService.EXTRA_TRACK_INDEX, currentTrack);
                    intent.putExtra(AudioService.EXTRA_PLAYER_TYPE, 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev || id == R.id.next) {
                // With the service on this playlist, the service skips. Otherwise only the
                // playlist's current row moves and nothing plays.
                if (isServicePlayingPlaylist()) {
                    String action = id == R.id.prev ? audioService.getPreviousAction() : audioService.getNextAction();
                    startService(new Intent(action, null, this, audioService.getClass()));
                } else if (playlist != null) {
                    if (id == R.id.prev) {
                        playlist.previous();
                    } else {
                        playlist.next(NextMode.MANUAL);
                    }
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, with a toast each time.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF.
                switch (getRepeatMode()) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    default:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Selects the row, hands the playlist to the service and asks it to play that index.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(0);
            audioService.setAutoResume(false);
            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra(AudioService.EXTRA_TRACK_INDEX, position);
            startService(intent);
            // Dropping the view makes refreshControls set the title from the service again.
            trackTitleView = null;
            // When the service is not bound yet, this binds it; refreshControls then runs from
            // the connection callback.
            if (!audioServiceBound) {
                audioServiceStarted = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshControls();
            }
        }
    }

    /**
     * Asks the manager to load the saved playlist file; the receiver then gets PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxCacheAgeMillisecs) {
        Intent intent = new Intent("com.mivorio.dev130378.app269106.Audio61566.PlaylistManager.action.LOAD", null, this, Audio61566_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.MAX_AGE_MILLISECS", maxCacheAgeMillisecs);
        startService(intent);
    }

    /**
     * Puts a new playlist with the same name and current modes into the manager, then asks it to
     * fill that playlist from the resource arrays and save it; PLAYLIST_EXPANDED hands it back.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev130378.app269106.Audio61566.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio61566_PlaylistManager.class);
        Playlist newInstance = new PlaylistExpander(this)
            .setName(AUDIO_FOLDER)
            .setExpansionMode(ExpansionMode.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
        Audio61566_PlaylistManager.setCurrentPlaylist(newInstance);
        intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILES_RES_ID", R.array.Audio61566_track_files);
        intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio61566_track_titles);
        intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio61566_track_descriptions);
        intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio61566_track_types);
        intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The spinner stays until the receiver sees PLAYLIST_EXPANDED or an expansion error.
        showProgress();
    }

    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev130378.app269106.Audio61566.PlaylistManager.action.SAVE", null, this, Audio61566_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        // The manager saves the playlist it holds, so the activity's playlist is put there first.
        Audio61566_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Creates the adapter once and after that only swaps its playlist. It then scrolls to the
     * stored place and, when refreshOnConnect is set, may start track 0.
     */
    final void updateListAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio61566));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            // With nothing stored, the defaults 0 and 0 put the first row at the top.
            list.setSelectionFromTop(prefs.getInt(PREF_LIST_INDEX, 0), prefs.getInt(PREF_LIST_TOP, 0));

            if (refreshOnConnect && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                // Track 0 starts when the service is stopped, or paused on another playlist;
                // playback or a pause on this playlist is left alone.
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
                refreshOnConnect = false;
            }
        }
    }

    private void saveListPosition() {
        // Stores the first visible row and its pixel offset; row 12 scrolled 30 px up is stored as
        // index 12 and top -30.
        int index = getListView().getFirstVisiblePosition();
        int top = 0;
        View view = getListView().getChildAt(0);
        if (view != null) {
            top = view.getTop();
        }
        SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
        editor.putInt(PREF_LIST_INDEX, index);
        editor.putInt(PREF_LIST_TOP, top);
        if (playlist != null) {
            editor.putString(PREF_PLAYER_STATE, playlist.getPlayerState().name());
            editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
        }
        editor.commit();
    }

    final void updatePlayPauseButtons(boolean playbackStarted) {
        // Pause is shown only when playback has started and the service plays this playlist;
        // otherwise play is shown.
        boolean isServicePlaying = playbackStarted && isServicePlayingPlaylist();
        if (playButton != null) {
            playButton.setVisibility(isServicePlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isServicePlaying ? View.VISIBLE : View.GONE);
        }
    }

    final boolean isServicePlayingPlaylist() {
        // False while the service or the playlist is missing.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    final void setTrackTitle(String title) {
        // Stored even when the view is absent, so the text survives rotation.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    void setPositionText(String currentTime) {
        if (blinkingIcon == null) {
            blinkingIcon = (TextView) findViewById(R.id.time_current);
        }
        if (blinkingIcon != null) {
            blinkingIcon.setText(currentTime);
        }
    }

    /**
     * Only acts when the service is playing this playlist. The seek bar spans the track, a
     * position of -1 shows 0:00, and while playing the progress is refreshed every second.
     */
    void refreshControls() {
        if (audioService != null && isServicePlayingPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    // The title is set only when the view was dropped, as onStop and playTrack do.
                    setTrackTitle(audioService.getNowPlayingText());
                }
                if (seekBar == null) {
                    seekBar = (SeekBar) findViewById(R.id.seekbar);
                }
                if (seekBar != null) {
                    // A negative duration such as -1 gives a maximum of 0.
                    seekBar.setMax(Math.max(audioService.getDuration(), 0));
                    // Pending refreshes are removed before progressUpdater runs once now, so only
                    // one chain is kept.
                    seekBar.removeCallbacks(progressUpdater);
                }
                progressUpdater.run();
            } else {
                setPositionText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        ActivityHelper.applyActionBarTheme(getSupportActionBar(), themeColor);
        // The started flags keep a second bind from being issued before the connection callback
        // fires.
        if (!audioServiceBound && !audioServiceStarted) {
            audioServiceStarted = true;
            Intent intent = new Intent(AudioService.ACTION_START, null, this, AudioService.class);
            intent.putExtra(AudioService.EXTRA_PLAYER_TYPE, 0);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound && !cacheServiceStarted) {
            cacheServiceStarted = true;
            bindService(new Intent(CACHE_ACTION_START, null, this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        }
        // A null field means not registered, and onStop nulls them, so each start registers one of
        // each receiver.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(AudioService.BROADCAST_STATE_CHANGED);
            filter.addAction(AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED);
            filter.addAction(AudioService.BROADCAST_POSITION_CHANGED);
            filter.addAction(AudioService.BROADCAST_TRACK_CHANGED);
            filter.addAction(AudioService.BROADCAST_ERROR);
            // Adding CATEGORY_DEFAULT lets broadcasts that carry that category still match the
            // filter.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio61566$AudioServiceReceiver(this);
            registerReceiver(audioServiceReceiver, filter);
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(SetRingtoneService.RINGTONE_SET);
            filter.addAction(SetRingtoneService.ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio61566$SetRingtoneReceiver(this);
            registerReceiver(setRingtoneReceiver, filter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app269106.Audio61566.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev130378.app269106.Audio61566.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app269106.Audio61566.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app269106.Audio61566.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app269106.Audio61566.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio61566$PlaylistManagerReceiver(this);
            registerReceiver(playlistManagerReceiver, filter);
        }
        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app269106.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev130378.app269106.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev130378.app269106.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev130378.app269106.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new Audio61566$AudioCacheServiceReceiver(this);
            registerReceiver(audioCacheServiceReceiver, filter);
        }
        // Brings the controls up to date after the screen was away; this does nothing until the
        // service is bound.
        refreshControls();
    }

    private void showToast(String msg) {
        // A null or empty message shows nothing.
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            toast.setText(msg);
            toast.show();
        }
    }

    /**
     * Builds the listening_to text from the title, the artist, album and year in brackets, e.g.
     * "Song (Artist, 2001)", and the uri when the item shows it. Without a title, the uri alone is
     * used.
     */
    private String getDisplayTitle(AudioItem audioItem) {
        String title = "";
        if (audioItem != null) {
            title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                StringBuilder details = new StringBuilder();
                for (String part : new String[] { audioItem.getArtist(), audioItem.getAlbum(), audioItem.getYear() }) {
                    if (part != null && part.length() > 0) {
                        details.append(details.length() > 0 ? ", " : "").append(part);
                    }
                }
                if (details.length() > 0) {
                    title += " (" + details + ")";
                }
                if (audioItem.showsUri()) {
                    title += " " + audioItem.getUri();
                }
            } else {
                title = audioItem.getUri() != null ? audioItem.getUri() : "";
            }
        }
        return getString(R.string.listening_to, title);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on leaving unless the manager is already saving.
        if (playlistExpandable && !Audio61566_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        stopCacheUpdateTask();
        // The flags are reset so onStart binds again.
        if (audioServiceBound) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
        }
        audioServiceStarted = false;
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }
        cacheServiceStarted = false;
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
        // The progress loop and the blink stop with the screen.
        if (seekBar != null) {
            seekBar.removeCallbacks(progressUpdater);
        }
        progressHelper.stopBlinking();
        // The views are dropped so that the next start looks them up again.
        trackTitleView = null;
        seekBar = null;
        // Clears the spinner and any pending spinner request.
        hideProgress();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onDestroy() {
        // The ad hook runs before super, then the metadata task is cancelled and the references
        // are dropped.
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;
        cacheService = null;
        if (backgroundImage != null) {
            // Releases the background drawable together with the view reference.
            backgroundImage.setImageDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, then applied to the list.
        listState = savedInstanceState.getParcelable("listState");
    }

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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under its own key, outside the KEY_ constants.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Only a pending fetch is saved; onCreate reads a missing entry as null.
        if (pendingItem != null) {
            outState.putParcelable(KEY_GETTING_TRACK_INFO, pendingItem);
        }
        outState.putString(KEY_FAILED_TRACK_ID, failedTrackId);

        outState.putBoolean(KEY_SHOWING_TRACK_INFO, trackInfoShowing);
        // The offset is read from the live dialog. When the dialog is not shown no offset is
        // saved, and onCreate gets 0.
        if (trackInfoShowing && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                scrollPosition = scrollView.getScrollY();
                outState.putInt(KEY_TRACK_INFO_SCROLL_Y, scrollPosition);
            }
        }
        outState.putString(KEY_TRACK_INFO_TITLE, infoTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM, infoAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST, infoArtist);
        outState.putString(KEY_TRACK_INFO_GENRE, infoGenre);
        outState.putString(KEY_TRACK_INFO_COMMENT, infoComment);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION, infoDescription);

        outState.putBoolean(KEY_PROGRESS_PENDING, progressPending);
        outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(KEY_STATUS_TEXT, statusText);
    }

    @Override
    protected void onPause() {
        // The ad hook runs before super, and the list position is saved after it.
        ActivityHooks.onPause(this);
        super.onPause();
        saveListPosition();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable lists react. An EXPANDED status starts a fresh expansion, and SAVED
        // reloads the file, accepting a copy up to one day old.
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Audio61566_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 3600 * 1000);
            }
        }
    }
}
