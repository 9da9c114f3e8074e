/*
 * A list activity for a radio playlist: it shows the tracks, sends playback commands to a bound
 * AudioService and keeps its playlist in step with the Radio32245_PlaylistManager service.
 * onCreate either builds the playlist from resource arrays or asks the manager to load it. onStart
 * binds the audio service and registers three receivers, which call back into the package-private
 * methods such as setTrackTitle, updateControls, refreshList and syncServicePlaylist; onStop
 * undoes both. Playback commands are intents whose actions come from the service itself. Playlists
 * travel to and from the manager through its static shared slot, which is set before each SAVE or
 * EXPAND intent and read on the LOADED and EXPANDED broadcasts.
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

public class Radio32245 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Null until the service connection supplies it, and again after onDestroy. Callers check it
     * directly or through isPlayingThisPlaylist, which returns false when it is null.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * This screen's playlist. The playlist manager receiver replaces it on LOADED and EXPANDED,
     * and it is compared with the service's playlist through isSameAs to decide whether broadcasts
     * and buttons concern this screen.
     */
    Playlist playlist;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved in
     * instance state under StatusText and compared with the no_track string by the receivers.
     */
    String statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    TextView currentTimeView;
    @SuppressWarnings("unused")
    private static boolean debugFlag = true;
    private static IconResolver sIconResolver = new IconResolver();
    /**
     * -1 means not yet resolved; onCreate fills it from ActivityHelper, and onStart and the share
     * texts pass it back.
     */
    int themeIndex = -1;
    SeekBar seekBar;
    private TextView trackTitleView;
    private PlayerType playerType = PlayerType.STREAM;
    private ImageView backgroundImage;
    private Toast toast = null;
    /**
     * serviceBinding is raised before each bindService call so a second onStart does not bind
     * again while a bind is pending. onStop clears both flags after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = false;
    /**
     * List scroll state taken in onRestoreInstanceState and applied once in onResume, which then
     * clears it.
     */
    private Parcelable savedListState;
    /**
     * One-shot autoplay request; refreshList starts track 0 and clears it. onCreate resets it to
     * false before any loading begins.
     */
    boolean pendingAutoPlay;
    boolean finishedFlag = false;
    private Radio32245$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio32245$AudioServiceReceiver audioServiceReceiver;
    private Radio32245$SetRingtoneReceiver setRingtoneReceiver;
    private final Handler uiHandler = new Handler();
    private boolean retainingInstance;
    /**
     * True when the playlist comes from the manager through LOAD/EXPAND rather than being built
     * directly. It decides whether onStop saves and onRestart reloads.
     */
    private boolean playlistExpandable;
    private MenuItem refreshMenuItem;
    /**
     * progressPending records a spinner request made before the options menu existed;
     * needRefreshAction decides whether the refresh item stays in that menu. Both survive
     * recreation through instance state.
     */
    private boolean progressPending;
    private boolean needRefreshAction;
    private int screenRotation = -1;
    /**
     * Added to list positions to get playlist indexes. Nothing in this class assigns it, so it
     * keeps its default 0 and list positions equal playlist indexes.
     */
    private int indexOffset;
    boolean showingTrackInfo;
    /**
     * The metadata task now running for the track-info dialog and the item it concerns.
     * pendingTask is cancelled in onDestroy, and pendingItem is saved under GettingTrackInfo so a
     * recreated activity knows a request was open.
     */
    Cancellable pendingTask;
    AudioItem pendingItem;
    /**
     * Volatile so that a write from another thread is seen by the UI thread. isNewMetadata
     * compares against it, and it is saved under the LastBad7Html key.
     */
    volatile String lastFetchedHtml;
    private View trackInfoView;
    /**
     * Text for the track-info dialog, filled before it is shown and saved across recreation;
     * onPrepareDialog hides any section whose value is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    int trackInfoScrollY;
    String trackInfoShoutcast;
    String trackInfoDescription;
    boolean playingFlag;
    Cancellable listController;
    private ServiceConnection audioConnection = new Radio32245AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio32245CacheServiceConnection(this);
    private Cancellable loadTask;

    /**
     * seekTimer drives the blinking time text while paused; positionUpdater is posted one second
     * ahead by updateNowPlaying while a track plays.
     */
    ProgressHelper seekTimer = new ProgressHelper(new BlinkIndicatorTask(this));
    Runnable positionUpdater = new ProgressUpdateTask(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        // Swaps the stub for the radio control layout. An inflated id of -1 (View.NO_ID) lets the
        // inflated root keep its own id, so findViewById lookups for the controls still work.
        ViewStub controls = (ViewStub)findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.radio_controls);
            controls.setInflatedId(-1);
            View radioControls = controls.inflate();
            if (radioControls == null) {
                controls.setVisibility(View.GONE);
            } else {
                TextView title = (TextView)radioControls.findViewById(R.id.track_title);
                if (title != null) {
                    // If the colour string fails to parse, the exception is swallowed and the
                    // title keeps its layout colour.
                    try {
                        int color = ColorUtil.parseHexColor("#bebebe");
                        title.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // Each button found gets this activity as its listener, and onClick tells them apart by
        // view id. The same null-then-find lookup is repeated in updateControls.
        if (playButton==null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton==null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton==null)
            stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        // onClick also handles these; the layout gives them no listener of their own.
        for (int id : new int[] {R.id.prev, R.id.next, R.id.indicator_shuffle_box, R.id.indicator_repeat_box}) {
            View control = findViewById(id);
            if (control != null) {
                control.setOnClickListener(this);
            }
        }
        
        //set up action bar
        if (themeIndex == -1) {
            // Resolved once per instance; the action bar home button and theme both use this
            // index.
            themeIndex = ActivityHelper.getThemeStyle(this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActivityHelper.setupHomeButton(ab, false, sIconResolver.resolve(this, "button_grid"));
            ActivityHelper.applyTheme(this, ab, themeIndex);
        }
        
        // Context menu
        ListView listView =  getListView();
        // Long-pressing a row builds its menu in onCreateContextMenu.
        registerForContextMenu(listView);
        
        //load image
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), 
                    R.drawable.radio32245_background_image);            
        }
        
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB colour with alpha 0x7f, about half opaque, laid over the background image.
            int frostingColor = 0x7f333333;
            frosting.setBackgroundColor(frostingColor);
        }
        
        //restore saved state when recreated
        boolean restoredTrackInfo = false;
        // Restores what onSaveInstanceState wrote under the same keys. A restored pendingItem
        // means a track-info request was open, which changes the load age below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastFetchedHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState
                    .getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                restoredTrackInfo = true;
            }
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
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        //start loading playlist
        pendingAutoPlay = false;
        // When no load is running, expandable playlists are requested from the manager and the
        // result arrives as a broadcast. Fixed playlists are built here and shown at once.
        if (!Radio32245_PlaylistManager.isLoading(this)) {
            //playlist is not being loaded
            playlistExpandable = Playlist.isExpandable(
                    this, 
                    R.array.Radio32245_track_types, 
                    R.array.Radio32245_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAgeMillis = 0L;
                // The age limit is 24 × 60 × 60 × 1000 = 86,400,000 ms on a plain start, and 0
                // when track info is showing or was being fetched.
                if ((!showingTrackInfo) && (!restoredTrackInfo)) {
                    maxAgeMillis = 24 * 60 * 60 * 1000L; //one day
                }
                loadPlaylist(maxAgeMillis);
            } else {
                // Builds the playlist synchronously from the four resource arrays, with the saved
                // play order and repeat OFF.
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setName("Radio32245/radio_playlist_269106_130378_32245")
                .setResources(
                        this,
                        R.array.Radio32245_track_files,
                        R.array.Radio32245_track_titles,
                        R.array.Radio32245_track_descriptions,
                        R.array.Radio32245_track_types)
                        .setExpansionMode(ExpansionMode.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            //playlist is being loaded
            if (savedInstanceState == null) {
                // Only a fresh start recomputes expandability; on recreation the saved values are
                // kept. A spinner is shown if the running job is an expansion.
                playlistExpandable = Playlist.isExpandable(
                this, R.array.Radio32245_track_types, R.array.Radio32245_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio32245_PlaylistManager.isExpanding(this)) {
                showProgressAction();
            }
        }
        
        // Set the device to play music when volume buttons are pressed
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // ActivityHooks gets the content layout to add to; the theme is applied after the views
        // exist.
        ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ActivityTheme.apply(this);
        
        //save current rotation
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            screenRotation = display.getRotation();
        }
    }
    
    /**
     * Builds the "listening to" text. Example: title "Song", artist "A", no album, year "1999"
     * gives "Song (A, 1999)", plus a space and the URI if the item shows its URI. An empty title
     * falls back to the bare URI with no extras. A null item formats an empty title.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String title = "";
        
        if (audioItem != null) {
            title = audioItem.getTitle();
            if (title == null || title.length() <= 0) {
                String name = audioItem.getUri();
                if (name != null && name.length() > 0) {
                    title = audioItem.getUri();
                } else {
                    title = "";
                }
            } else {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();

                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                
                if (audioItem.showsUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += audioItem.getUri();
                }
            }
        }
        
        String msg = getString(R.string.listening_to, title);
        return msg;
    }
    
    /**
     * Checks in order: external storage is mounted, a playlist exists, the index holds an item,
     * the item is not a live stream, and a ringtone needs a phone. Each failure ends in a toast.
     * Only when all pass does it start SetRingtoneService with the item, the playlist folder and
     * the sound type.
     */
    private void setAsSound(int index, int which) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = (playlist.isValidIndex(index) ? playlist.getItem(index) : null);
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        String msg;
                        msg = getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(which));
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else {
                        boolean isPhone = isPhone();
                        if (!isPhone && (which == RingtoneManager.TYPE_RINGTONE)) {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            //start service to set ringtone
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            // The result comes back as a RINGTONE_SET or ERROR broadcast to the
                            // ringtone receiver.
                            intent.putExtra("com.mivorio.dev130378.app269106.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra(
                                    "com.mivorio.dev130378.app269106.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.mivorio.dev130378.app269106.SetRingtoneService.RINGTONE_TYPE", which);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(
                            this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(
                        this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            String msg;
            msg = getString(R.string.unable_to_set_no_external_storage,
                        getSoundTypeName(which));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, handled by the playlist
     * manager receiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev130378.app269106.Radio32245.PlaylistManager.action.LOAD", null, this,
                Radio32245_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME",
                "Radio32245_playlist.json");
        intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Two menu resources are inflated into one menu. The share action is kept only when
     * shareActionEnabled, and the refresh item only when needRefreshAction.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider actionProvider =
                    (ShareActionProvider)shareMenuItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    // Share content:
                    actionProvider.setShareIntent(createShareIntent());
                }                            
            }
        } else {
            // remove share action
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // refreshMenuItem is kept so the spinner methods can swap its action view. A spinner
        // requested before the menu existed is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * The menu item id holds the list position that onCreateContextMenu gave it, and the group id
     * picks the action. indexOffset turns that position back into a playlist index.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        
        int position = item.getItemId();
        // An id of -1 carries no position, so no case runs and the item goes to the superclass.
        if (position != (-1)) {
            position += indexOffset;
        
            switch (item.getGroupId()) {
                // Only records the item and opens dialog 3. That progress dialog's onPrepareDialog
                // starts the metadata fetch, which later fills dialog 2.
                case CONTEXT_GROUP_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                    handled = true;
                    break;
                // These groups are marked handled even when their feature is off, so the
                // superclass never sees them.
                case CONTEXT_GROUP_RINGTONE:
                    if (ringtoneEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case CONTEXT_GROUP_NOTIFICATION:
                    if (notificationEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case CONTEXT_GROUP_ALARM:
                    if (alarmEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case CONTEXT_GROUP_SHARE:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String buttonText = buildNowPlayingText(audioItem);
                                // If the built text is empty, the app title inside "listening to"
                                // is shared instead.
                                if (buttonText.length() == 0) {
                                    String stationName = ActivityHelper.getAppTitle(this, themeIndex);
                                    buttonText = getString(R.string.listening_to, stationName);
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, buttonText);
                            } else {
                                Toast.makeText(
                                        this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(
                                    this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    handled = true;
                    break;
                case CONTEXT_GROUP_PLAY:
                    playTrack(position);
                    handled = true;
                    break;
                case CONTEXT_GROUP_PLAY_FROM_POSITION_IN_CACHE:
                    playTrack(position);
                    handled = true;
                    break;
                // Pause and stop are sent only when the service is playing this playlist and this
                // row is its current track; otherwise nothing happens.
                case CONTEXT_GROUP_PAUSE:
                    if (audioService != null && playlist != null && 
                        playlist.isSameAs(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(position)) { 
                            audioService.setPlayerType(3);
                            audioService.setAutoResume(false);
                            String action = audioService.getPauseAction();
                            Intent intent = new Intent(action, null, this, audioService.getClass());
                            startService(intent);
                    }
                    handled = true;
                    break;
                case CONTEXT_GROUP_STOP:
                    if (audioService != null && playlist != null && 
                        playlist.isSameAs(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(position)) { 
                        audioService.setPlayerType(3);
                        audioService.setAutoResume(false);
                        String action = audioService.getStopAction();
                        Intent intent = new Intent(action, null, this, audioService.getClass());
                        startService(intent);
                    }
                    handled = true;
                    break;
                // For the current track, the service seeks to 0 and any cached progress is reset.
                // For another track, only the cache service can reset it, so without one nothing
                // changes. The adapter is notified only when something was reset.
                case CONTEXT_GROUP_PLAY_FROM_BEGINNING:
                    if (audioService != null && playlist != null) { 
                        boolean notify = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position)) {
                            //pause service and reset position
                            audioService.setPlayerType(3);
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                String fromUri = playlist.getItemUri(position);
                                audioCacheService.setProgress(fromUri, 0);
                            }   
                            notify = true;                     
                        } else {
                            if (audioCacheService != null) {
                                String fromUri = playlist.getItemUri(position);
                                audioCacheService.setProgress(fromUri, 0);
                                notify = true;                     
                            }   
                        }
                        // update the list
                        if (notify) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                                if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                // Only cacheable, non-live items download. The bound cache service is called
                // directly; without it a DOWNLOAD intent with autoplay false starts the service.
                case CONTEXT_GROUP_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if ((audioItem != null) && audioItem.isCacheable() && 
                            !audioItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev130378.app269106.AudioCache.action.DOWNLOAD", 
                                        null, 
                                        getApplicationContext(), 
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev130378.app269106.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                // Cancelling needs the bound cache service; without it the entry is simply marked
                // handled.
                case CONTEXT_GROUP_CANCEL_DOWNLOAD:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    handled = true;
                    break;
                // Same as a plain download except that autoplay is true, both in the direct call
                // and in the intent.
                case CONTEXT_GROUP_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if ((audioItem != null) && audioItem.isCacheable() && 
                            !audioItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev130378.app269106.AudioCache.action.DOWNLOAD", 
                                        null, 
                                        getApplicationContext(), 
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev130378.app269106.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                // Falls back to a DELETE intent when the cache service is not bound.
                case CONTEXT_GROUP_DELETE:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev130378.app269106.AudioCache.action.DELETE", 
                                        null, 
                                        getApplicationContext(), 
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                
                default:
                    break;
            }
        }
        
        // Unknown groups and the -1 id reach the superclass.
        if (!handled) {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }
    
    /**
     * The menu is built only for a valid playlist index, and every entry carries the raw list
     * position as its item id. Track info needs an item; the ringtone entry also needs a phone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int position = info.position + indexOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(CONTEXT_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhone()) {
                menu.add(CONTEXT_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(CONTEXT_GROUP_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);                            
            }
            if (alarmEnabled) {
                menu.add(CONTEXT_GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);                
            }
            if (shareEnabled) {
                menu.add(CONTEXT_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);                
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.refresh:
                // The scroll position is saved first, so refreshList can return to it after the
                // EXPANDED broadcast.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            // The shuffle cases leave handled false, so they also reach
            // ActivityHelper.handleOptionsItem and possibly the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            // isPlayingThisPlaylist ensures the service and its playlist exist. The service's
            // current index is then checked against this playlist and shifted by indexOffset to
            // get a list position.
            case R.id.goto_current_track:
                if (isPlayingThisPlaylist() && playlist.isValidIndex(audioService.getPlaylist().getCurrentIndex())) {
                    getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - indexOffset);
                } else {
                    Toast.makeText(
                            this,
                            R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    String action = audioService.getStopAction();
                    Intent intent = new Intent(action, null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
                
                    
            default:
                break;
        }

        // Items this switch leaves unhandled go to ActivityHelper first and then to the
        // superclass.
        if (!handled) {
            handled = ActivityHelper.handleOptionsItem(this, item);
        }

        if (!handled) {
            return super.onOptionsItemSelected(item);
        }
        
        return true;
    }
    
    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }
    
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        
        // Stores the scroll position and current track each time the screen is left.
        saveListPosition();
        retainingInstance = false;
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        
        // Reacts to work the manager finished while the screen was stopped: an EXPANDED status
        // runs the expansion again, and a SAVED one reloads with the one-day age limit.
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Radio32245_PlaylistManager.readStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000L); //one day
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Applied after the list has been filled, then cleared so a later resume does not scroll
        // back.
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityHooks.onResume(this);
    }
    
    /**
     * The list state is only stored here; onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        savedListState = savedInstanceState.getParcelable("listState");
    }
    
    /**
     * Marks a configuration-change restart; onPause resets the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also kept in savedListState; the other keys mirror what onCreate reads back.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastFetchedHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is read live, so a recreated dialog reopens at the same
        // place.
        if (showingTrackInfo && trackInfoView != null) {
            // Save scroll Y of ScrollView
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    
    @Override
    protected void onUserLeaveHint() {
    }    
    
    /**
     * Cancels any running metadata task and drops the service reference and image drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        ActivityHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);
        
        // Reread on every start.
        playerType = PodcastPreferences.getPlayerType(this);
        
        // Binds only when neither bound nor already binding. The START intent carries player type
        // 3, the same value used with setPlayerType across this class.
        if ((!serviceBound) && (!serviceBinding)) { 
            serviceBinding = true;
            Intent startIntent = new Intent("com.mivorio.dev130378.app269106.audio.action.START", null, this,
                    AudioService.class);
            startIntent.putExtra("com.mivorio.dev130378.app269106.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
        }
        
        // Each receiver is created and registered only when its field is null. onStop unregisters
        // it and sets the field to null, so each start/stop pair registers it once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app269106.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev130378.app269106.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev130378.app269106.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev130378.app269106.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev130378.app269106.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio32245$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app269106.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev130378.app269106.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio32245$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev130378.app269106.Radio32245.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev130378.app269106.Radio32245.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app269106.Radio32245.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app269106.Radio32245.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app269106.Radio32245.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio32245$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Brings the title, time and controls up to date if the service is already playing this
        // playlist.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Expandable playlists are saved through the manager on stop unless a save is already
        // running.
        if (playlistExpandable && !Radio32245_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        
        // loadTask is cancelled if present.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        
        // Unbinds only when bound and clears both flags, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        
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
        
        // Cached views are dropped here; setTrackTitle, resetSeekBar and updateNowPlaying look
        // them up again later.
        trackTitleView = null;
        seekBar = null;

        // The spinner and any pending spinner request are cleared.
        hideProgressAction();
        
        ActivityHooks.onStop(this);
    }
    
    /**
     * Dialog ids: 0 is the about box, 2 is track info and 3 is the progress dialog shown while
     * metadata is fetched. Others go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0: 
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                // trackInfoView is kept so onPrepareDialog can fill it and onSaveInstanceState can
                // read its scroll offset.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, 
                                new Radio32245ClickListener(this))
                        .setOnCancelListener(new Radio32245CancelListener(this))
                        .create();
                break;
            case 3:
                ProgressDialog progressDlg = new ProgressDialog(this);
                progressDlg.setMessage(getString(R.string.getting_track_info));
                progressDlg.setIndeterminate(true);
                progressDlg.setOnCancelListener(
                        new Radio32245CancelTaskDialogListener(this));
                dialog = progressDlg;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        // Fills each section from the trackInfo fields. A null or empty value hides its heading,
        // line and text, except the title, which falls back to the track_has_no_title string.
        if (id == 2) {  //track info
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll restore is posted so it runs after the dialog has laid out
                        // its text.
                        ScrollView scrollView = 
                            (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Radio32245ScrollToPositionTask(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) { //progress dialog
            // Opening the progress dialog starts the fetch for pendingItem; with no item, an error
            // toast is posted instead.
            AudioItem item = pendingItem;
            if (item != null) {
                AudioType type = item.getSource();
                // For a live stream, server status is fetched only when the URI differs from
                // lastFetchedHtml; otherwise track info is shown at once with empty metadata.
                if (type.isLiveStream()) {
                    if (isNewMetadata(item.getUri())) {
                        pendingItem = item;
                        Radio32245TrackListener callback = new Radio32245TrackListener(this, item);
                        
                        StreamStatusTask task = new StreamStatusTask(callback);
                        pendingTask = task;
                        task.execute(item.getUri());
                    } else {
                        StreamMetadata data = StreamMetadata.empty();
                        showTrackInfo(item, data);
                    }
                } else {
                    pendingItem = item;
                    Radio32245InfoCallback callback = new Radio32245InfoCallback(this, item);
                    // Asset items open a file descriptor from the app's assets. Example: folder
                    // "music" and URI "a.mp3" open "music/a.mp3"; an empty or missing folder uses
                    // the URI alone.
                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask(callback);
                        pendingTask = task;
                        try {
                            String fromUri = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            String relativePath;
                            if (folder != null && (!"".equals(folder))) {
                                relativePath = folder + "/" + fromUri;
                            } else {
                                relativePath = fromUri;
                            }
                            AssetFileDescriptor fd = 
                                getAssets().openFd(relativePath);
                            task.execute(fd);
                        } catch (IOException e) {
                            // If the asset cannot be opened, the pending request is dropped and a
                            // Radio32245ShowTrackTask for the item is posted.
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(
                                    new Radio32245ShowTrackTask(this, item));
                            }
                        }
                    } else {
                        // Other items are read from their URI by a StreamLoadTask.
                        StreamLoadTask task = new StreamLoadTask(callback);
                        pendingTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                if (uiHandler != null) {
                    uiHandler.post(new Radio32245ToastTrackInfoError(this));
                }
            }
        }
    }
        
    /**
     * Sources in order: the service's now-playing text when it has a track (ignoring the no_track
     * string), plus the URI if the item shows it; otherwise this playlist's current item;
     * otherwise the app title.
     */
    private Intent createShareIntent() {
        // Create a text intent for sharing what is playing
        String status = "";
        if (audioService != null && audioService.hasTrack()) {
            String titleText = audioService.getNowPlayingText();
            if (titleText != null && titleText.length() > 0 && 
                !titleText.equals(getString(R.string.no_track))) {
                status = getString(R.string.listening_to, titleText);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (status.length() > 0) {
                    status += " ";
                }
                status += item.getUri();
            }
        } else if (playlist != null) {
            // An index of -1 means no current track, and the status stays empty.
            int index = playlist.getCurrentIndex();
            if (index != (-1)) {
                AudioItem item = playlist.getCurrentItem();
                status = buildNowPlayingText(item);
            }
        }
        
        // Every path that left the text empty ends here, so the share text is never blank.
        if (status.length() == 0) {
            status = ActivityHelper.getAppTitle(this, themeIndex);
            status = getString(R.string.listening_to, status);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, status);
        return shareIntent;
    }
    
    /**
     * If the menu has not been created yet, the request is remembered, and onCreateOptionsMenu
     * calls this again once the refresh item exists.
     */
    private void showProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }        
    }
    
    /**
     * The pending flag is cleared even without a menu, so a cancelled spinner does not appear
     * later.
     */
    final void hideProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Context menu group ids. Each must differ, since onContextItemSelected dispatches on the
     * group while the item id carries the row position.
     */
    private static final int CONTEXT_GROUP_TRACK_INFO = 6;
    private static final int CONTEXT_GROUP_PLAY = 14;
    private static final int CONTEXT_GROUP_PLAY_FROM_POSITION_IN_CACHE = 15;
    private static final int CONTEXT_GROUP_PAUSE = 16;
    private static final int CONTEXT_GROUP_STOP = 17;
    private static final int CONTEXT_GROUP_PLAY_FROM_BEGINNING = 18;
    private static final int CONTEXT_GROUP_RINGTONE = 1;
    private static final int CONTEXT_GROUP_NOTIFICATION = 2;
    private static final int CONTEXT_GROUP_ALARM = 3;
    private static final int CONTEXT_GROUP_SHARE = 4;
    private static final int CONTEXT_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_GROUP_DOWNLOAD = 12;
    private static final int CONTEXT_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_GROUP_DELETE = 19;

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Play gives the service this playlist and starts it at the playlist's current index,
            // or 0 without a playlist.
            if (id == R.id.play) {
                if (audioService!=null) {
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(3);
                    String action = audioService.getPlayAction();
                    Intent intent = new Intent(action, null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev130378.app269106.extra.TRACK_INDEX",
                            (playlist != null ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("com.mivorio.dev130378.app269106.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    String action = audioService.getPauseAction();
                    Intent intent = new Intent(action, null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    String action = audioService.getStopAction();
                    Intent intent = new Intent(action, null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Prev and next go to the service only when it plays this playlist. Otherwise the
                // playlist's own current index moves and the rows are redrawn.
                if (isPlayingThisPlaylist()) {
                    String action = audioService.getPreviousAction();
                    Intent intent = new Intent(action, null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(
                            this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    String action = audioService.getNextAction();
                    Intent intent = new Intent(action, null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(NextMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(
                            this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE. Any order other than SEQUENTIAL
                // counts as shuffled and turns it off.
                PlayOrder order = getPlaylistMode();
                if (order == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, 
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, 
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF; without a playlist it counts
                // as OFF, so the next mode is ONE_TRACK.
                RepeatMode repeat = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeat) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, 
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, 
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, 
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The view is looked up only while the cached reference is null.
     */
    void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }
    
    /**
     * statusText is stored even when no title view exists, so the text still reaches saved state.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }
    
    /**
     * Builds a playlist from name, order and repeat only, with no resource arrays, and puts it in
     * the manager's shared slot. The EXPAND intent then carries the resource ids and asks for a
     * save afterwards. The result comes back as PLAYLIST_EXPANDED or an ERROR with
     * ERROR_EXPANDING.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev130378.app269106.Radio32245.PlaylistManager.action.EXPAND", 
                null, 
                getApplicationContext(), 
                Radio32245_PlaylistManager.class);
        
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist thePlaylist = expander.setName("Radio32245/radio_playlist_269106_130378_32245")
        .setExpansionMode(ExpansionMode.AUTOMATIC)
        .setPlayOrder(getPlaylistMode())
        .setRepeatMode(RepeatMode.OFF)
        .setOwner(getClass().getName())
        .build();
        if (thePlaylist != null) {
            Radio32245_PlaylistManager.setSharedPlaylist(thePlaylist);
            intent.putExtra(
                    "com.mivorio.dev130378.app269106.PlaylistManager.extra.FILES_RES_ID", 
                    R.array.Radio32245_track_files);
            intent.putExtra(
                    "com.mivorio.dev130378.app269106.PlaylistManager.extra.TITLES_RES_ID", 
                    R.array.Radio32245_track_titles);
            intent.putExtra(
                    "com.mivorio.dev130378.app269106.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
                    R.array.Radio32245_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev130378.app269106.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
                    R.array.Radio32245_track_types);
            intent.putExtra(
                    "com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", 
                    "Radio32245_playlist.json");
            intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgressAction();
        } else {
            // If no playlist could be built, a toast is shown and the list is redrawn from the
            // current playlist; no spinner is shown.
            Toast.makeText(
                    this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }
    
    final PlayOrder getPlaylistMode() {
        // This screen's playlist's order, else the service's, else SEQUENTIAL.
        PlayOrder order = null;
        
        //fall back to the activity's playlist, then to the service
        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlayOrder();
            } else if (audioService != null) {
                order = audioService.getPlayOrder();
            } else {
                order = PlayOrder.SEQUENTIAL;
            }
        }
        return order;
    }
    
    /**
     * Saves the first visible row and its top pixel offset, which refreshList restores through
     * setSelectionFromTop. Example: row 12 scrolled 30 px past the top stores listIndex 12 and
     * listTop -30. The player state and current track are added when a playlist exists.
     */
    private void saveListPosition() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        int topPosition = 0;
        View v = getListView().getChildAt(0);
        if (v != null) {
            topPosition = v.getTop();
        }
        SharedPreferences store = getPreferences(MODE_PRIVATE);
        if (store != null) {
            SharedPreferences.Editor editor = store.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", topPosition);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * False whenever the service or the playlist is missing; otherwise whether the service holds a
     * playlist that isSameAs this one.
     */
    final boolean isPlayingThisPlaylist() {
        boolean result = false;
        if (audioService != null && playlist != null) {
            Playlist otherPlaylist = audioService.getPlaylist();
            result = playlist.isSameAs(otherPlaylist);
        }
        return result;
    }

    /**
     * Counts as a phone unless the telephony service reports PHONE_TYPE_NONE; a missing service
     * counts as a phone.
     */
    private boolean isPhone() {
        boolean phone = true;
        TelephonyManager telephonyService = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (telephonyService != null) {
            int phoneType = telephonyService.getPhoneType();
            phone = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
        }
        return phone;
    }

    void refreshList(ListView listView) {
        // Create an adapter for the list view, using the playlist
        if (listView == null) {
            return;
        }
        // The first call creates the adapter; later calls only give the existing adapter the
        // current playlist.
        if (getListAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(
                this, playlist, R.layout.audio_list_row_radio32245);
            setListAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)(getListAdapter());
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Scrolls back to the position saveListPosition stored, or to the top when nothing was
        // stored.
        SharedPreferences store = getPreferences(MODE_PRIVATE);
        if (store != null) {
            int firstVisiblePosition = store.getInt("listIndex", 0);
            int topPosition = store.getInt("listTop", 0);
            getListView().setSelectionFromTop(firstVisiblePosition, topPosition);
        }

        // Autoplay runs once after loading: it starts track 0 when the service is stopped, or
        // paused on another playlist, then clears the request.
        if (pendingAutoPlay && playlist != null && audioService != null) {
            Playlist otherPlaylist = audioService.getPlaylist();
            boolean playerIsCurrent = playlist.isSameAs(otherPlaylist);
            if (audioService.isStopped() || (audioService.isPaused() && !playerIsCurrent)) {
                playTrack(0);
            }
            pendingAutoPlay = false;
        }
    }

    /**
     * Clears the pending request first, so a new one can start, then posts the display to the UI
     * handler.
     */
    void showTrackInfo(final AudioItem item, 
            final StreamMetadata metadata) {
        pendingTask = null;
        pendingItem = null;
        if (uiHandler != null) {
            uiHandler.post(new Radio32245StreamInfoTask(this, item, metadata));
        }
    }

    // Fills the track info fields from a stream item and its server metadata
    void setStreamTrackInfo(AudioItem item, StreamMetadata metadata) {
        // StreamMetadata.empty() is compared by identity. With metadata, a non-empty song title is
        // appended to the item title after two line separators. Example: "Station" and "Song" give
        // "Station", a blank line, then "Song".
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // The stream section has five lines: online or offline (online when the status is
            // non-zero), then current and unique listeners, peak listeners, maximum listeners and
            // bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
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
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Streams have no artist, album or year, so these sections stay hidden; the description
        // comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    // Hands the new playlist to the service, keeping its current track if it is still in the list
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // prepareComparison has no effect.
                Playlist.prepareComparison();
                // If the service's playlist does not match the activity's current one and is not
                // the same as the new one, the method returns and the service keeps its own
                // playlist. If it matches, only the playback state is copied.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept while it still points at the service's current
                    // item. Otherwise that item is looked up in the new playlist, first as an item
                    // and then by URI. An index that is not found is not applied.
                    int pos = servicePlaylist.getCurrentIndex();
                    if (pos == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(pos), audioService.getCurrentItem())) {
                        AudioItem lastItem = audioService.getCurrentItem();
                        if (lastItem != null) {
                            pos = newPlaylist.indexOf(lastItem);
                            if (pos == -1) {
                                pos = newPlaylist.indexOfUri(lastItem.getUri());
                            }
                        } else {
                            pos = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(pos)) {
                        newPlaylist.setCurrentIndex(pos);
                    }
                }
                // The new playlist takes the service's playback state before being handed over, so
                // the list shows the right row state.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.setPlayerType(3);
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the path the
     * service gives.
     */
    boolean isCached(String fromUri) {
        return audioCacheService != null && fromUri != null && fromUri.length() > 0
                && new File(audioCacheService.getFilePath(fromUri)).exists();
    }

    /**
     * The order goes to this playlist, the service's playlist and the shared preferences under
     * PLAYLIST_MODE. A toast appears only for non-empty text, so the menu entries, which pass
     * null, change the order silently.
     */
    private void setPlaylistMode(PlayOrder order, String toastText) {
        if (playlist != null) {
            playlist.setPlayOrder(order);
        }
        Playlist thePlaylist = (audioService!=null ? audioService.getPlaylist() : null);
        if (thePlaylist != null) {
            thePlaylist.setPlayOrder(order);
        }
        SharedPreferences store = getSharedPreferences(
                "com.mivorio.dev130378.app269106.AudioActivity", MODE_PRIVATE);
        if (store != null) {
            SharedPreferences.Editor editor = store.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Mirrors setPlaylistMode for repeat, set through the service rather than its playlist and
     * stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode repeat, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeat);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeat);
        }
        SharedPreferences store = getSharedPreferences(
                "com.mivorio.dev130378.app269106.AudioActivity", MODE_PRIVATE);
        if (store != null) {
            SharedPreferences.Editor editor = store.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeat.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * onPrepareDialog passes an item's URI here. A null string is never new, and any other string
     * is new unless it equals lastFetchedHtml.
     */
    boolean isNewMetadata(String html) {
        boolean newTrack = 
                (html != null && (!html.equals(lastFetchedHtml)));
        return newTrack;
    }
    
    /**
     * Acts only when the service plays this playlist. The title is rewritten only when no title
     * view is cached, which is the case after onStop or playTrack cleared it.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int playbackPosition = audioService.getPosition();
                // A position of -1 shows "0:00".
                if (playbackPosition != -1) {
                    setTimeText(TimeFormat.format(playbackPosition));
                } else {
                    setTimeText("0:00");
                }
                // While playing, the position updater is posted one second ahead on the time view;
                // without that view nothing is scheduled.
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        currentTimeView.postDelayed(positionUpdater, 1000L);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updateControls(audioService.isPlaying());
        }
    }

    // Stops the blinking of the time text and leaves it shown
    void stopTimeBlink() {
        if (seekTimer != null && currentTimeView != null) {
            seekTimer.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing if the blink helper is missing.
     */
    void startTimeBlink() {
        if (seekTimer != null) {
            seekTimer.startBlinking();
        }
    }

    /**
     * The seek bar is looked up again if onStop cleared it.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Sets the current index, then reads the adapter's item at the same index, since list
     * positions and playlist indexes coincide. Nothing is sent to the service without an item and
     * a service.
     */
    void playTrack(int index) {
        if (playlist!=null)
            playlist.setCurrentIndex(index);
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null 
            && audioService!=null) {
            Intent intent;
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(3);
            audioService.setAutoResume(false);
            String action = audioService.getPlayAction();
            intent = new Intent(action, null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev130378.app269106.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view makes updateNowPlaying write the new track's title.
            trackTitleView = null;
            // Without a binding, the same play intent also binds the service; otherwise the screen
            // updates now.
            if ((!serviceBound)) {
                int flags = BIND_AUTO_CREATE;
                serviceBinding = true;
                bindService(intent, audioConnection, flags);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Reuses one Toast, created on first use, and changes its text each time; null or empty text
     * shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Accepts only the three RingtoneManager types that setAsSound receives; any other value
     * throws IllegalArgumentException.
     */
    private String getSoundTypeName(int which) {
        String name = null;
        switch (which) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + which);
        }
        return name;
    }

    /**
     * Adds indexOffset to turn the row into a playlist index; negative results are ignored, and
     * the superclass still gets the click.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int pos, long id) {
        int fullPos = pos + indexOffset;
        if (fullPos >= 0)
            playTrack(fullPos);
        super.onListItemClick(list, view, pos, id);
    }

    /**
     * Hides play and shows pause only when something is playing and it is this playlist; in every
     * other case the buttons swap back.
     */
    void updateControls(boolean isNowPlaying) {
        boolean isPlayingThisPlaylist = (isNowPlaying && isPlayingThisPlaylist());
        
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingThisPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The SAVE intent carries only the file name; the playlist goes into the manager's shared slot
     * before the service starts.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev130378.app269106.Radio32245.PlaylistManager.action.SAVE", 
                null, 
                this,
                Radio32245_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", "Radio32245_playlist.json");
        Radio32245_PlaylistManager.setSharedPlaylist(playlist);
        startService(intent);
    }
}
