/*
 * Runs a radio playlist screen: it shows a list of stations, binds to the audio service for
 * playback, and drives a playlist manager service that loads, expands and saves the list as a JSON
 * file. Commands go out as intents started on those services. Results come back through the three
 * broadcast receivers registered in onStart, which call the package-visible methods and fields
 * here, and onStop unregisters them and unbinds. playlist is the screen's list and audioService
 * the bound player; isPlaylistActive compares the two, and most playback commands branch on it.
 * Context menus add ringtone, sharing, caching and track-info actions, the last loading metadata
 * behind dialogs 2 and 3.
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

public class Radio52971 extends SherlockListActivity implements View.OnClickListener {

    private static boolean sTrackingEnabled = true;
    /**
     * -1 until onCreate fills it from ActivityHelper.getThemeStyle; it is later used for the app
     * title and the action bar theme.
     */
    int themeStyle;
    private PlayerType playbackMode;
    private Toast statusToast;
    boolean resumeFlag;
    /**
     * The screen's current playlist; the manager receiver replaces it after a load or an
     * expansion, and it is null until one arrives or onCreate builds it.
     */
    Playlist playlist;
    CacheStore pendingTask;
    /**
     * Running metadata task for the info dialog; it is cleared when a result is applied and
     * cancelled in onDestroy.
     */
    Cancellable trackInfoLoadTask;
    /**
     * Item whose info is being loaded for dialog 3; it is saved in onSaveInstanceState and
     * restored in onCreate, where a non-null value marks an interrupted load.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Compared against in hasNewHtml; volatile, so a write from any thread is visible to the UI
     * thread's check.
     */
    volatile String lastHtml;
    boolean serviceBound;
    /**
     * When true, the next refreshList with a playlist and a bound service may start track 0;
     * onCreate sets it to false, and so does that check.
     */
    boolean pendingSync;
    private boolean retainingInstance;
    /**
     * Whether the info dialog is showing; it is saved with the state, and onPrepareDialog fills
     * dialog 2 only when it is true.
     */
    boolean showingTrackInfo;
    /**
     * Set when the spinner is requested before the refresh menu item exists; onCreateOptionsMenu
     * then shows the spinner.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item; it is set from whether the playlist can be
     * expanded.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    private final Handler uiHandler;
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int displayRotation;
    private static IconResolver sButtonGridHelper = new IconResolver();
    /**
     * List scroll state taken in onRestoreInstanceState and applied once in onResume, after which
     * it is cleared.
     */
    private Parcelable listState;
    /**
     * Added to list positions to get playlist indexes, and subtracted when scrolling to a playlist
     * index.
     */
    private int listOffset;
    /**
     * isServiceBound and isBinding together keep onStart and playTrack from binding twice; onStop
     * resets both after unbinding.
     */
    boolean isServiceBound;
    private boolean isBinding;
    /**
     * The ringtone, notification and alarm entries start disabled and share starts enabled; each
     * flag gates both the context menu entry and its handler.
     */
    private boolean ringtoneMenuEnabled;
    private boolean notificationMenuEnabled;
    private boolean alarmMenuEnabled;
    private boolean shareMenuEnabled;
    /**
     * When false, onCreateOptionsMenu removes the share action item.
     */
    private boolean showShareAction;
    private TextView trackTitleView;
    /**
     * Blinks the elapsed time while paused; it is created in the constructor with a callback into
     * this screen.
     */
    ProgressHelper progressHelper;
    private ImageView albumArtView;
    SeekBar seekBar;
    TextView currentTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private Radio52971CacheSyncTask trackInfoTask;
    /**
     * Title text last set through setTrackTitle, kept even when the view is missing; it is saved
     * with the instance state and compared with the no-track string by the receiver.
     */
    String statusText;
    private View trackInfoView;
    private MenuItem refreshMenuItem;
    /**
     * Vertical scroll of the info dialog's text; onSaveInstanceState saves it and onPrepareDialog
     * restores it after layout.
     */
    int trackInfoScrollY;

    /**
     * Bound player, set by the service connection; null while unbound and after onDestroy, so each
     * user checks it first.
     */
    AudioService audioService;
    private ServiceConnection audioServiceConnection;
    private Radio52971$AudioServiceReceiver audioServiceReceiver;
    private Radio52971$SetRingtoneReceiver setRingtoneReceiver;
    private Radio52971$PlaylistManagerReceiver playlistManagerReceiver;
    private ServiceConnection audioCacheConnection;
    AudioCacheService audioCacheService;
    /**
     * Ticks the elapsed time; updatePlaybackUi posts it one second ahead while the service plays.
     */
    Runnable positionUpdater;

    /**
     * Defaults and listener objects are created before onCreate runs, so the connections, the
     * progress callback and the ticker all hold this instance from the start.
     */
    public Radio52971() {
        themeStyle = -1;
        playbackMode = PlayerType.STREAM;
        statusToast = null;
        isServiceBound = false;
        isBinding = false;
        ringtoneMenuEnabled = false;
        notificationMenuEnabled = false;
        alarmMenuEnabled = false;
        shareMenuEnabled = true;
        showShareAction = false;
        resumeFlag = false;
        uiHandler = new Handler();
        displayRotation = -1;
        audioServiceConnection = new Radio52971AudioServiceConnection(this);
        audioCacheConnection = new AudioCacheConnection(this);
        progressHelper = new ProgressHelper(new Radio52971ProgressCallback(this));
        positionUpdater = new PositionUpdateRunnable(this);
    }

    /**
     * Builds the share text for one item: the title with the non-empty album, year and artist in
     * brackets, or the URI when there is no title, wrapped in the listening_to string. For example
     * title Night, empty album, year 1999 and artist Ann give Night (1999, Ann). A null item wraps
     * an empty description.
     */
    private String describeItem(AudioItem item) {
        String description;
        if (item != null) {
            description = item.getTitle();
            // Without a title the URI becomes the description, and the bracket and URI suffix
            // steps below are skipped.
            if (description == null || description.length() <= 0) {
                String uri = item.getUri();
                if (uri == null || uri.length() <= 0)
                    description = "";
                else
                    description = item.getUri();
            } else {
                String album = item.getAlbum();
                String year = item.getYear();
                String artist = item.getArtist();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                if (hasAlbum || hasYear || hasArtist) {
                    description = description + " (";
                    if (hasAlbum) {
                        description = description + album;
                        if (hasYear)
                            description = description + ", " + year;
                        if (hasArtist)
                            description = description + ", " + artist;
                    } else
                        if (hasYear) {
                            description = description + year;
                            if (hasArtist)
                                description = description + ", " + artist;
                        } else
                            if (hasArtist)
                                description = description + artist;
                    description = description + ")";
                }
                // Items flagged showsUri get a space and their URI after the bracketed details.
                if (item.showsUri()) {
                    if (description.length() > 0)
                        description = description + " ";
                    description = description + item.getUri();
                }
            }
        } else {
            description = "";
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * Asks the ringtone service to set the item at a playlist index as ringtone, notification or
     * alarm sound. Each refusal ends in a long toast: no mounted external storage, no playlist, an
     * invalid index, a live stream, or a ringtone on a device without telephony.
     */
    private void setItemAsSound(int position, int soundType) {
        String state = Environment.getExternalStorageState();
        // Storage is checked first, so a missing playlist still reports the storage message when
        // storage is absent; getSoundTypeName throws for a type other than the three
        // RingtoneManager constants.
        if ("mounted".equals(state)) {
            Playlist playListItem = playlist;
            if (playListItem != null) {
                AudioItem item;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getSource().isLiveStream())
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                    else {
                        // Only ringtones need a phone; notification and alarm sounds go ahead on
                        // any device.
                        boolean isPhone = hasTelephony();
                        if (!isPhone && soundType == RingtoneManager.TYPE_RINGTONE)
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        else {
                            // The service gets the item, the playlist's folder and the sound type;
                            // its result broadcasts reach SetRingtoneReceiver.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev130378.app269106.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev130378.app269106.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev130378.app269106.SetRingtoneService.RINGTONE_TYPE", soundType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the manager's LOAD action on the shared JSON file, passing maxAgeMs as the allowed
     * age in milliseconds; the outcome comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to the
     * manager receiver.
     */
    private void loadPlaylist(long maxAgeMs) {
        Intent intent = new Intent("com.mivorio.dev130378.app269106.Radio52971.PlaylistManager.action.LOAD", null, this, Radio52971_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", "Radio52971_playlist.json");
        intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
        startService(intent);
    }

    /**
     * Binds the playlist to the list, creating the adapter on first use, then scrolls to the
     * position saved by saveListPosition; a null list view makes it do nothing.
     */
    void refreshList(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null)
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio52971));
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }
            // The saved index and pixel offset default to 0, so a first run starts at the top.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int firstItem = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(firstItem, top);
            }
            // pendingSync is used up only when both a playlist and a service exist; otherwise it
            // stays set for a later call.
            if (pendingSync && playlist != null && audioService != null) {
                boolean itemInPlaylist = playlist.isSameAs(audioService.getPlaylist());
                // Because && binds tighter than ||, this starts track 0 when the service is stopped,
                // or when it is paused on a different playlist.
                if (audioService.isStopped() || audioService.isPaused() && !itemInPlaylist)
                    playTrack(0);
                pendingSync = false;
            }
        }
    }

    /**
     * Clears the load markers and posts the result to uiHandler, created with the screen, so views
     * are only touched on that thread.
     */
    void applyTrackInfo(AudioItem item, StreamMetadata results) {
        trackInfoLoadTask = null;
        pendingTrackInfoItem = null;
        if (uiHandler != null)
            uiHandler.post(new TrackInfoApplier(this, item, results));
    }

    // Fills the track info dialog fields from the item and, for streams, the server status.
    final void fillTrackInfo(AudioItem item, StreamMetadata metadata) {
        // StreamMetadata.empty() is compared by reference to mark the no-data case; then only the
        // item's own title is used and the server section is blanked.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty song title goes under the item title after two line separators, so the
            // station name and the song appear with a blank line between them.
            if (metadata.getSongTitle().length() > 0)
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            else
                trackInfoTitle = item.getTitle();
            // Server section: online or offline by a non-zero status, then current and unique
            // listeners, peak listeners, the maximum and the bitrate, one per line.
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
        // Artist, album and year are always blanked, so onPrepareDialog hides those rows.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies a play order to both the screen's list and the service's list, stores it under
     * PLAYLIST_MODE in the shared AudioActivity preferences, and shows the message when it is
     * non-empty.
     */
    private void setPlaylistMode(PlayOrder order, String statusMessage) {
        if (playlist != null)
            playlist.setPlayOrder(order);
        Playlist serviceList = null;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
            if (serviceList != null)
                serviceList.setPlayOrder(order);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app269106.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                // commit writes synchronously before the toast is shown.
                editor.commit();
            }
        }
        if (statusMessage != null && statusMessage.length() > 0)
            showToast(statusMessage);
    }

    /**
     * Same steps as setPlaylistMode for the repeat mode, but it goes through the service's
     * setRepeatMode and is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode order, String statusMessage) {
        if (audioService != null)
            audioService.setRepeatMode(order);
        if (playlist != null)
            playlist.setRepeatMode(order);
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app269106.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", order.name());
                editor.commit();
            }
        }
        if (statusMessage != null && statusMessage.length() > 0)
            showToast(statusMessage);
    }

    /**
     * Exactly one of play and pause is made visible: pause only when playing is true and this
     * playlist is the service's, play in every other case. The buttons are found on first use
     * because they live in the inflated controls.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean active = playing && isPlaylistActive();
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            if (active)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            if (active)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the service gives for it.
     */
    final boolean isCachedFile(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * True for a non-null value that differs from lastHtml; onPrepareDialog uses it to decide
     * whether a stream needs a new status query.
     */
    boolean hasNewHtml(String html) {
        return html != null && !html.equals(lastHtml);
    }

    /**
     * Starts playback of one playlist index: it moves the list's current index, gives the service
     * this playlist, and sends the service's play action with the index. A null adapter item or an
     * unbound service stops it after the index has been moved.
     */
    void playTrack(int position) {
        if (playlist != null)
            playlist.setCurrentIndex(position);
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null) {
            AudioService service = audioService;
            if (service != null) {
                service.setPlaylist(playlist);
                service.setPlayerType(3);
                service.setAutoResume(false);
                String action = service.getPlayAction();
                Intent intent = new Intent(action, null, this, service.getClass());
                intent.putExtra("com.mivorio.dev130378.app269106.extra.TRACK_INDEX", position);
                startService(intent);
                // Clearing the cached title view makes updatePlaybackUi look the view up again and
                // set the title from the service.
                trackTitleView = null;
                // While bound the UI refreshes at once; otherwise the same play intent is used to
                // bind, and isBinding keeps onStart from binding again.
                if (isServiceBound)
                    updatePlaybackUi();
                else {
                    isBinding = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    // Hands the reloaded playlist to the service, keeping the service's current track selected.
    final void syncServicePlaylist(Playlist newPlaylist) {
        // Skipped when there is no service or no new list. If the service's list neither matches
        // the screen's list nor is the same playlist as the new one, the method returns early and
        // the service keeps its list.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist))
                        return;
                    // The service's index is kept only if its item is the service's current item;
                    // otherwise that item is looked up in the new list, first by item and then by
                    // URI, so a track that moved from index 2 to 5 ends up selected at 5.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null) {
                            trackIndex = newPlaylist.indexOf(serviceItem);
                            if (trackIndex == -1)
                                trackIndex = newPlaylist.indexOfUri(serviceItem.getUri());
                        } else
                            trackIndex = -1;
                    }
                    // An index of -1 or one out of range leaves the new list's own current index.
                    if (newPlaylist.isValidIndex(trackIndex))
                        newPlaylist.setCurrentIndex(trackIndex);
                }
                // The service's playback state is copied even when the lists already matched.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Also reached when the service had no playlist, so a first load is handed over as
            // well.
            audioService.setPlaylist(newPlaylist);
            audioService.setPlayerType(3);
        }
    }

    /**
     * A single Toast is reused, so a new message updates the one already showing; null or empty
     * text is ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null)
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Looks the time view up on first use; a layout without it drops the text.
     */
    void setCurrentTime(String currentTime) {
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(currentTime);
    }

    /**
     * Gives the display name of the three RingtoneManager types; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
        switch(soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + soundType);
    }

    /**
     * statusText is stored before the view lookup, so it keeps the title for onSaveInstanceState
     * even when the view is missing.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * Rebuilds the playlist from the resource arrays of files, titles, descriptions and types
     * through the manager's EXPAND action, asking it to save afterwards. A new list is placed in
     * the manager's static holder before the service starts. The spinner stays until
     * PLAYLIST_EXPANDED or an expansion error arrives; if the builder returns null, a toast is
     * shown and the current list is redrawn.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev130378.app269106.Radio52971.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio52971_PlaylistManager.class);
        // Built with the same name, expansion mode, order, repeat mode and owner as the fixed list
        // in onCreate, but without the resource arrays, which go in the intent instead.
        Playlist newPlaylist = new PlaylistExpander(this).setName("Radio52971/radio_playlist_269106_130378_52971").setExpansionMode(ExpansionMode.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (newPlaylist != null) {
            Radio52971_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILES_RES_ID", R.array.Radio52971_track_files);
            intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio52971_track_titles);
            intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio52971_track_descriptions);
            intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio52971_track_types);
            intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", "Radio52971_playlist.json");
            intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * This screen's playlist's order, else the service's, else SEQUENTIAL.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder currentMode = null;
        if (currentMode == null)
            if (playlist != null)
                currentMode = playlist.getPlayOrder();
            else
                if (audioService != null)
                    currentMode = audioService.getPlayOrder();
                else
                    currentMode = PlayOrder.SEQUENTIAL;
        return currentMode;
    }

    /**
     * Stores the first visible row and its top pixel offset, read back by refreshList, plus the
     * player state name and current track. A list with no child rows stores an offset of 0. These
     * go to this activity's own preferences, not to the shared AudioActivity file used for the
     * play modes.
     */
    private void saveListPosition() {
        int itemIndex = getListView().getFirstVisiblePosition();
        View firstItem = getListView().getChildAt(0);
        int itemTop = firstItem == null ? 0 : firstItem.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", itemIndex);
                editor.putInt("listTop", itemTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when both exist and the service's playlist is the same as this screen's; the
     * service is read into a local so one reference serves the whole check.
     */
    final boolean isPlaylistActive() {
        AudioService service = audioService;
        return service != null && playlist != null && playlist.isSameAs(service.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as a phone, so ringtone options stay allowed then; only
     * PHONE_TYPE_NONE counts as no phone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds a plain-text ACTION_SEND intent. With a track in the service it uses the now-playing
     * text unless that is the no-track string, plus the URI for showsUri items; without one it
     * describes the playlist's current item. If the text is still empty, the app title is used.
     */
    private Intent createShareIntent() {
        String share = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                share = getString(R.string.listening_to, title);
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (share.length() > 0)
                    share += " ";
                share += item.getUri();
            }
        } else
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                share = describeItem(item);
            }
        if (share.length() == 0)
            share = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeStyle));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, share);
        return shareIntent;
    }

    /**
     * Replaces the refresh item with an indeterminate progress view; before the menu exists it
     * only sets progressPending, which onCreateOptionsMenu acts on.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else
            progressPending = true;
    }

    /**
     * progressPending is cleared even without a menu item, so a later menu creation shows no
     * spinner for an expansion that has already finished.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        progressPending = false;
    }

    /**
     * Refreshes the title, the elapsed time and the buttons from the service, and only when this
     * screen's playlist is the service's. The title is fetched only when the cached view is null,
     * as after playTrack or onStop. A position of -1 shows 0:00.
     */
    final void updatePlaybackUi() {
        boolean active = true;
        AudioService service = audioService;
        if (service != null && isPlaylistActive()) {
            if (service.hasTrack()) {
                if (trackTitleView == null)
                    setTrackTitle(service.getNowPlayingText());
                int trackPosition = service.getPosition();
                if (trackPosition != -1)
                    setCurrentTime(TimeFormat.format(trackPosition));
                else
                    setCurrentTime("0:00");
                // The ticker is posted on the time view one second ahead, and only while the
                // service is playing.
                if (service.isPlaying() && currentTimeView != null)
                    currentTimeView.postDelayed(positionUpdater, 1000L);
            } else
                setCurrentTime("0:00");
            if (service == null || !service.isPlaying())
                active = false;
            updatePlayPauseButtons(active);
        }
    }

    /**
     * Places the current playlist in the manager's static holder, then starts its SAVE action on
     * the shared JSON file; the holder is filled before the service is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev130378.app269106.Radio52971.PlaylistManager.action.SAVE", null, this, Radio52971_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", "Radio52971_playlist.json");
        Radio52971_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // ActivityHooks sees the back press before the default handling runs.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the control buttons. Play, pause and stop send the service's actions. Prev and next
     * use the service when this playlist is playing and otherwise only move the list's current
     * index and redraw. The shuffle and repeat indicators step through the modes with a toast.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                AudioService service = audioService;
                if (service != null) {
                    service.setPlaylist(playlist);
                    service.setPlayerType(3);
                    Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
                    // Plays the list's current index, or 0 with no playlist; the service gets this
                    // playlist first so the index refers to it.
                    intent.putExtra("com.mivorio.dev130378.app269106.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev130378.app269106.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else
                if (id == R.id.pause) {
                    AudioService service_1 = audioService;
                    if (service_1 != null) {
                        Intent pause = new Intent(service_1.getPauseAction(), null, this, service_1.getClass());
                        startService(pause);
                    }
                } else
                    if (id == R.id.stop) {
                        AudioService service_2 = audioService;
                        if (service_2 != null) {
                            Intent stop = new Intent(service_2.getStopAction(), null, this, service_2.getClass());
                            startService(stop);
                        }
                    } else
                        if (id == R.id.prev) {
                            if (isPlaylistActive()) {
                                Intent prev = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                                startService(prev);
                            } else
                                if (playlist != null) {
                                    playlist.previous();
                                    BaseAdapter clickAdapter = (BaseAdapter)getListAdapter();
                                    if (clickAdapter != null)
                                        clickAdapter.notifyDataSetChanged();
                                } else
                                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        } else
                            if (id == R.id.next) {
                                if (isPlaylistActive()) {
                                    Intent next = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                                    startService(next);
                                } else
                                    if (playlist != null) {
                                        playlist.next(NextMode.MANUAL);
                                        BaseAdapter clickAdapter = (BaseAdapter)getListAdapter();
                                        if (clickAdapter != null)
                                            clickAdapter.notifyDataSetChanged();
                                    } else
                                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            } else
                                if (id == R.id.indicator_shuffle_box) {
                                    // Shuffle toggles: SEQUENTIAL turns it on, and any other order
                                    // turns it back to SEQUENTIAL.
                                    if (getShuffleMode() == PlayOrder.SEQUENTIAL)
                                        setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                                    else
                                        setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                                } else
                                    if (id == R.id.indicator_repeat_box) {
                                        // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to
                                        // OFF; with no playlist it starts from OFF.
                                        RepeatMode currentMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                                        switch(currentMode) {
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

    /**
     * Context menu items carry the list row in their item id and the action in their group id, and
     * the row plus listOffset gives the playlist index. Groups 1 to 4 and 6 are the entries added
     * in onCreateContextMenu; groups 11 to 19 cover cache download, cancel and delete, play,
     * pause, stop and rewind. An unknown group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int position = item.getItemId();
        // An item id of -1 carries no row, so the superclass handles it.
        if (position != -1) {
            handled = true;
            position += listOffset;
            int groupId = item.getGroupId();
            switch(groupId) {
                case 1:
                    if (ringtoneMenuEnabled)
                        setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    if (notificationMenuEnabled)
                        setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    if (alarmMenuEnabled)
                        setItemAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
                case 4:
                    if (shareMenuEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem playlistItem = playlist.getItem(position);
                            if (playlistItem != null) {
                                // Shares the row's description, or the app title when that is
                                // empty; nothing starts when the item or the playlist is missing.
                                String share = describeItem(playlistItem);
                                if (share.length() == 0)
                                    share = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeStyle));
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, share);
                            } else
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    break;
                case 6:
                    AudioItem playlistItem;
                    if (playlist != null) {
                        playlistItem = playlist.getItem(position);
                        if (playlistItem != null) {
                            // Both kinds go through dialog 3, which starts the metadata load.
                            pendingTrackInfoItem = playlistItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Downloads with autoplay on, through the bound cache service if present or else
                // through a DOWNLOAD intent that starts it; live streams and non-cacheable items
                // are skipped.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                            AudioCacheService service = audioCacheService;
                            if (service != null)
                                audioCacheService.download(audioItem.getUri(), false, true);
                            else {
                                Intent intent = new Intent("com.mivorio.dev130378.app269106.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev130378.app269106.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Same as group 11 but with autoplay off.
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                            AudioCacheService service = audioCacheService;
                            if (service != null)
                                audioCacheService.download(audioItem.getUri(), false, false);
                            else {
                                Intent intent = new Intent("com.mivorio.dev130378.app269106.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev130378.app269106.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it nothing happens.
                case 13:
                    if (playlist != null) {
                        AudioCacheService service = audioCacheService;
                        if (service != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                service.cancelDownload(audioItem.getUri());
                            }
                        }
                    }
                    break;
                // Groups 14 and 15 both start playback of the row.
                case 14:
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                // Pause here and stop in group 17 act only when this playlist is the service's and
                // the row is its current index; the player type is set and auto resume turned off
                // first.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean playlistItemChanged = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (playlistItemChanged) {
                            audioService.setPlayerType(3);
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean playlistItemChanged = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (playlistItemChanged) {
                            audioService.setPlayerType(3);
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // Rewind: for the playing row, seek to 0 and reset its cached progress; for any
                // other row only the cached progress is reset, which needs the cache service. The
                // list is redrawn when either happened.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean updateNeeded = false;
                        boolean playlistItemChanged = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (playlistItemChanged) {
                            audioService.setPlayerType(3);
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null)
                                audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            updateNeeded = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(position), 0);
                                updateNeeded = true;
                            }
                        }
                        if (updateNeeded) {
                            BaseAdapter clickAdapter = (BaseAdapter)getListAdapter();
                            if (clickAdapter != null)
                                clickAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Delete goes through the bound cache service, or else through a DELETE intent
                // that starts it.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            AudioCacheService service = audioCacheService;
                            if (service != null)
                                audioCacheService.deleteItem(audioItem.getUri());
                            else {
                                Intent intent = new Intent("com.mivorio.dev130378.app269106.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default: handled = super.onContextItemSelected(item);
                    break;
            }
        } else
            handled = super.onContextItemSelected(item);
        return handled;
    }

    /**
     * Builds the screen: it inflates the radio controls into the stub, wires the buttons, applies
     * the theme and action bar, restores saved fields, and then obtains a playlist. An expandable
     * list is loaded by the manager, or left to a load already running; a fixed list is built from
     * the resource arrays and shown at once. Playback state arrives later, when onStart binds the
     * service.
     */
    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // An inflated id of -1 keeps the id the controls layout gives its root view.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null)
                stub.setVisibility(View.GONE);
            else {
                TextView titleTextView = (TextView)inflated.findViewById(R.id.track_title);
                if (titleTextView != null)
                    try {
                        int titleColor = ColorUtil.parseHexColor("#bebebe");
                        titleTextView.setTextColor(titleColor);
                    } catch (IllegalArgumentException ee) { }
            }
        }
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        if (stopButton == null)
            stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);
        // onClick also handles prev, next and the shuffle/repeat indicators where the layout has them.
        for (int controlId : new int[] { R.id.prev, R.id.next, R.id.indicator_shuffle_box, R.id.indicator_repeat_box }) {
            View control = findViewById(controlId);
            if (control != null)
                control.setOnClickListener(this);
        }
        boolean restoringState = savedInstanceState != null;
        if (themeStyle == -1)
            themeStyle = ActivityHelper.getThemeStyle(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.setupHomeButton(actionBar, false, sButtonGridHelper.resolve(this, "button_grid"));
            ActivityHelper.applyTheme(this, actionBar, themeStyle);
        }
        final ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        final View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            final int frostingColor = 2134061875;
            frostingView.setBackgroundColor(frostingColor);
        }
        boolean trackInfoPending = false;
        // Restores the info dialog fields, the status title and the menu flags saved by
        // onSaveInstanceState; a restored info item marks a load that was interrupted.
        if (restoringState) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null)
                trackInfoPending = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingSync = false;
        // While the manager is still busy no new load starts and the result reaches the receiver.
        // On a fresh start the expandable flags are worked out again, and the spinner is shown
        // only for an expansion.
        if (Radio52971_PlaylistManager.isLoadingOrExpanding(this)) {
            if (!restoringState) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio52971_track_types, R.array.Radio52971_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio52971_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        } else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio52971_track_types, R.array.Radio52971_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours; when the info dialog was open or loading, 0 is passed
                // instead.
                long maxAge = 86400000;
                if (!showingTrackInfo && !trackInfoPending)
                    loadPlaylist(maxAge);
                else
                    loadPlaylist(0L);
            } else {
                // A fixed list is built directly from the resource arrays and shown without a
                // round trip through the manager.
                playlist = new PlaylistExpander(this).setName("Radio52971/radio_playlist_269106_130378_52971").setResources(this, R.array.Radio52971_track_files, R.array.Radio52971_track_titles, R.array.Radio52971_track_descriptions, R.array.Radio52971_track_types).setExpansionMode(ExpansionMode.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshList(listView);
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.contentLayout);
        ActivityHooks.onCreate(this, mainLayout);
        ActivityTheme.apply(this);
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // The rotation is recorded only when a default display is returned.
        if (display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Adds entries for a valid row: track info when the item exists, then ringtone (which also
     * needs telephony), notification, alarm and share according to their flags. Each entry uses
     * the view position as item id and the action as group, the pair that onContextItemSelected
     * reads back. An invalid index or a missing playlist adds nothing.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int positionView = info.position;
        int position = positionView + listOffset;
        boolean populate = false;
        if (playlist != null) {
            populate = playlist.isValidIndex(position);
        }
        if (populate) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, positionView, 0, R.string.audio_context_menu_track_info);
            } else
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (ringtoneMenuEnabled && hasTelephony())
                menu.add(1, positionView, 0, R.string.audio_context_menu_ringtone);
            if (notificationMenuEnabled)
                menu.add(2, positionView, 0, R.string.audio_context_menu_notification_sound);
            if (alarmMenuEnabled)
                menu.add(3, positionView, 0, R.string.audio_context_menu_alarm_sound);
            if (shareMenuEnabled)
                menu.add(4, positionView, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dialog 0 is the about box, 2 the track info view with OK and cancel listeners, and 3 an
     * indeterminate progress dialog with its own cancel listener; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            case 0:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its fields.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Radio52971TrackInfoOkListener(this)).setOnCancelListener(new Radio52971TrackInfoCancelListener(this));
                dialog = builder.create();
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new Radio52971LoadCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the radio menu, wires or removes the share action, then adds the default menu. The
     * refresh item is kept only when needRefreshAction is true, and a spinner requested earlier is
     * shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built once here, from the track playing when the menu is
                    // created.
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else
            menu.removeItem(R.id.share);
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending)
                showRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info load and drops the references to the service and to the album art
     * drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        if (trackInfoLoadTask != null) {
            trackInfoLoadTask.cancel(true);
            trackInfoLoadTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position,
            long id) {
        // A tap plays the row's playlist index; negative indexes are ignored.
        int itemPosition = position + listOffset;
        if (itemPosition >= 0)
            playTrack(itemPosition);
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Shuffle items return false after being applied, so ActivityHelper and the superclass still
     * see them; repeat items do the same only when there is no playlist. Anything still unhandled
     * goes to ActivityHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        boolean handled = true;
        switch (id) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stop);
                }
                break;
            case R.id.refresh:
                // The list position is saved first so refreshList can scroll back once the rebuilt
                // list arrives.
                saveListPosition();
                expandPlaylist();
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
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
                // Scrolls to the service's current index minus listOffset; it needs this playlist
                // to be active and that index to be valid in it.
                if (isPlaylistActive() && playlist.isValidIndex(audioService.getPlaylist().getCurrentIndex()))
                    getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - listOffset);
                else
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        if (!handled)
            handled = ActivityHelper.handleOptionsItem(this, item);
        if (!handled)
            handled = super.onOptionsItemSelected(item);
        return handled;
    }

    /**
     * Saves the list position on every pause and clears the flag set by
     * onRetainNonConfigurationInstance.
     */
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Dialog 2 has its fields filled each time it is shown; dialog 3 starts the metadata load for
     * pendingTrackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView view = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (view != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        view.setText(trackInfoTitle);
                    else
                        view.setText(getString(R.string.track_has_no_title));
                }
                View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Each section (artist, album, year, server and description) shows its heading,
                // rule and text when its value is non-empty and hides all three otherwise.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeader != null)
                        artistHeader.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeader != null)
                        artistHeader.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistView != null)
                        artistView.setVisibility(View.GONE);
                }
                View albumHeader = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeader != null)
                        albumHeader.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeader != null)
                        albumHeader.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumView != null)
                        albumView.setVisibility(View.GONE);
                }
                View yearHeader = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeader != null)
                        yearHeader.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeader != null)
                        yearHeader.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearView != null)
                        yearView.setVisibility(View.GONE);
                }
                View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeader != null)
                        shoutcastHeader.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeader != null)
                        shoutcastHeader.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastView != null)
                        shoutcastView.setVisibility(View.GONE);
                }
                View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeader != null)
                        descriptionHeader.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The saved scroll offset is restored once layout has run.
                            final Radio52971ScrollRestore scrollRestore = new Radio52971ScrollRestore(this, scrollView);
                            scrollView.post(scrollRestore);
                        }
                    }
                } else {
                    if (descriptionHeader != null)
                        descriptionHeader.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionView != null)
                        descriptionView.setVisibility(View.GONE);
                }
            }
        } else
            if (id == 3) {
                // Streams query the server status when hasNewHtml says the URI differs from
                // lastHtml, and otherwise apply empty metadata directly; assets read tags from a
                // file descriptor under the playlist folder; other items load from their URI. Each
                // task is kept in trackInfoLoadTask so it can be cancelled.
                final AudioItem item = pendingTrackInfoItem;
                if (item != null) {
                    boolean isStream = false;
                    if (item.getSource().isLiveStream())
                        isStream = true;
                    if (isStream) {
                        if (hasNewHtml(item.getUri())) {
                            pendingTrackInfoItem = item;
                            TrackInfoLoadListener streamListener = new TrackInfoLoadListener(this, item);
                            StreamStatusTask task = new StreamStatusTask(streamListener);
                            trackInfoLoadTask = task;
                            task.execute(new String[] { item.getUri() });
                        } else
                            applyTrackInfo(item, StreamMetadata.empty());
                    } else {
                        pendingTrackInfoItem = item;
                        MetadataResultListener listener = new MetadataResultListener(this, item);
                        boolean isLocal = item.isAsset();
                        if (isLocal) {
                            MetadataTask task = new MetadataTask(listener);
                            trackInfoLoadTask = task;
                            try {
                                String audioFile = null;
                                String fileName = item.getUri();
                                String path = playlist != null ? playlist.getFolder() : null;
                                // The asset path is the folder, a slash and the item URI, so
                                // folder radio and file a.mp3 give radio/a.mp3; without a folder
                                // the URI is used alone.
                                if (path != null && !"".equals(path))
                                    audioFile = path + "/" + fileName;
                                else
                                    audioFile = fileName;
                                task.execute(new AssetFileDescriptor[] { getAssets().openFd(audioFile) });
                            } catch (IOException ee) {
                                // An asset that cannot be opened clears the load markers and posts
                                // the failure handler on the UI thread.
                                ee.printStackTrace();
                                trackInfoLoadTask = null;
                                pendingTrackInfoItem = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new TrackInfoFailure(this, item));
                                }
                            }
                        } else {
                            final StreamLoadTask streamLoadTask = new StreamLoadTask(listener);
                            trackInfoLoadTask = streamLoadTask;
                            streamLoadTask.execute(new String[] { item.getUri() });
                        }
                    }
                } else {
                    // With no item to load, Radio52971NoItemRunnable is posted instead.
                    if (uiHandler != null)
                        uiHandler.post(new Radio52971NoItemRunnable(this));
                }
            }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to an expandable list, the manager's saved status picks the next step:
        // EXPANDED expands again, SAVED reloads with a 24-hour age limit, and any other status
        // does nothing.
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Radio52971_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else
                if (status == PlaylistStatus.SAVED)
                    loadPlaylist(86400000L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Keeps the list's scroll state for onResume, which applies it once and clears it.
        listState = state.getParcelable("listState");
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
    public Object onRetainNonConfigurationInstance() {
        // Marks that the instance is being kept across a configuration change; onPause resets the
        // flag.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state and each field onCreate restores, under matching keys; the
     * scroll offset of the info text is read only while that dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ListView currentView = getListView();
        listState = currentView.onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // The key is left out when no load was running, so onCreate reads null and marks no
        // pending load.
        if (pendingTrackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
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

    /**
     * Reads the player type, binds the audio service at most once, registers each of the three
     * receivers only if it is not already registered, and finally refreshes the playback UI.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        ActivityHelper.applyActionBarTheme(getSupportActionBar(), themeStyle);
        playbackMode = PodcastPreferences.getPlayerType(this);
        // isBinding blocks a second bind while the first connection is still pending.
        if (!isServiceBound && !isBinding) {
            isBinding = true;
            Intent startServiceIntent = new Intent("com.mivorio.dev130378.app269106.audio.action.START", null, this, AudioService.class);
            startServiceIntent.putExtra("com.mivorio.dev130378.app269106.extra.PLAYER_TYPE", 3);
            bindService(startServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app269106.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev130378.app269106.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev130378.app269106.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev130378.app269106.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev130378.app269106.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio52971$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app269106.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev130378.app269106.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio52971$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, filter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app269106.Radio52971.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev130378.app269106.Radio52971.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app269106.Radio52971.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app269106.Radio52971.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app269106.Radio52971.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio52971$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, filter);
        }
        updatePlaybackUi();
    }

    /**
     * Saves an expandable list unless the manager is already saving or expanding, cancels the sync
     * task, unbinds and unregisters what onStart set up, and hides the spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio52971_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        if (isServiceBound) {
            unbindService(audioServiceConnection);
            isServiceBound = false;
            isBinding = false;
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
        // Clearing the cached title view and seek bar makes the next updates look them up again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }


}
