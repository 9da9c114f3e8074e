package com.mivorio.dev130378.app269106;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

// IntentService to manage the storage/expansion/retrieval of Playlists.
// This IntentService can be started with these Intents:
//  ACTION_LOAD - loads a playlist from device storage. A filename is required.
//  ACTION_SAVE - save current playlist to device storage. A filename is required.
//  ACTION_EXPAND - expands the current playlist using the string array resources supplied.
//  ACTION_CANCEL - cancels any current operation.
public class Audio61566_PlaylistManager extends IntentService
{
    // action for an Intent to load a playlist
    private static final String ACTION_LOAD = "com.mivorio.dev130378.app269106.Audio61566.PlaylistManager.action.LOAD";
    // action for an Intent to save a playlist
    private static final String ACTION_SAVE = "com.mivorio.dev130378.app269106.Audio61566.PlaylistManager.action.SAVE";
    // action for an Intent to expand a playlist with the given resources
    private static final String ACTION_EXPAND = "com.mivorio.dev130378.app269106.Audio61566.PlaylistManager.action.EXPAND";
    // action for an Intent to stop a load, save, or expansion process
    private static final String ACTION_CANCEL = "com.mivorio.dev130378.app269106.Audio61566.PlaylistManager.action.CANCEL";

    // bundled 'extra' values to use with an Intent
    // filename to load or save
    private static final String EXTRA_FILENAME = "com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME";
    // String array Resource Id, i.e. resource id.
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev130378.app269106.PlaylistManager.extra.FILES_RES_ID";
    // String array Resource Id, i.e. resource id.
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev130378.app269106.PlaylistManager.extra.TITLES_RES_ID";
    // String array Resource Id, i.e. resource id.
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev130378.app269106.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    // String array Resource Id, i.e. resource id.
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev130378.app269106.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    // playlist id of the currently loaded playlist
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev130378.app269106.PlaylistManager.extra.PLAYLIST_ID";
    // boolean (true) to save the expanded Playlist after expanding.
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev130378.app269106.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    // The maximum age in millisecs of a playlist that can be loaded.
    // A playlist older than this is reported as stale instead of being loaded.
    // Default is 24 hours (86400000 millisecs = 60 * 60 * 24 * 1000). Zero or a negative number
    // means a locally found file is never treated as stale.
    private static final String EXTRA_MAX_AGE_MILLISECONDS = "com.mivorio.dev130378.app269106.PlaylistManager.extra.MAX_AGE_MILLISECS";
    // Current playlist status: see PlaylistStatus enum.
    private static final String EXTRA_STATUS = "com.mivorio.dev130378.app269106.PlaylistManager.extra.STATUS";

    // Broadcast to let listeners know that a playlist has been saved to a file.
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev130378.app269106.Audio61566.PlaylistManager.broadcast.PLAYLIST_SAVED";
    // Broadcast to let listeners know that a playlist of playableSampleItems is now available in memory.
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev130378.app269106.Audio61566.PlaylistManager.broadcast.PLAYLIST_LOADED";
    // Broadcast to let listeners know that a playlist could not be loaded.
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev130378.app269106.Audio61566.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    // Broadcast to let listeners know that an expanded playlist is now available in memory.
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev130378.app269106.Audio61566.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    // Broadcast to let listeners know that an operation failed or was cancelled.
    private static final String BROADCAST_ERROR = "com.mivorio.dev130378.app269106.Audio61566.PlaylistManager.broadcast.ERROR";

    // shared preferences holding the last status
    private static final String PREFERENCES_NAME = "com.mivorio.dev130378.app269106.Audio61566.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander playlistExpander;
    private volatile boolean cancelled;
    /**
     * Static, so the playlist outlives each service instance and is shared with the rest of the
     * process. It is replaced only after a successful load or expansion.
     */
    private static Playlist currentPlaylist;

    // Accessor for the current playlist.
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audio61566_PlaylistManager.currentPlaylist = playlist;
    }

    // Utility method to check whether the Playlist Manager is still working on expanding
    // a playlist that has already been loaded.
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status, so this works from any component without a reference to a
        // running service instance.
        if (readStatus(context) == PlaylistStatus.EXPANDING)
            return true;
        return false;
    }

    // Utility method to check whether the Playlist Manager is still working on loading a
    // playlist. This includes expanding it.
    static boolean isLoading(ContextWrapper context) {
        // EXPANDING counts as loading because expansion follows a load and replaces the loaded
        // playlist.
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING)
            return true;
        return false;
    }

    // Utility method to check whether the Playlist Manager is still working on saving the
    // current playlist, or expanding it.
    static boolean isSaving(ContextWrapper context) {
        // EXPANDING counts as saving because an expansion can end by saving when
        // SAVE_AFTER_EXPANDING is set.
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING)
            return true;
        return false;
    }

    // Utility method to read the last status of the Playlist Manager from the shared
    // preferences. Returns UNKNOWN if no status has been stored.
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                // The stored string must be a PlaylistStatus constant name; Enum.valueOf throws
                // IllegalArgumentException for any other value.
                status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS,
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    public Audio61566_PlaylistManager() {
        super("Audio61566_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Stop any unfinished load or expansion; a save is left to finish.
        if (status != PlaylistStatus.SAVING)
            if (playlistStore != null)
                if (playlistStore.isPending() || playlistStore.isRunning())
                    playlistStore.state = TaskState.CANCELLED;
        if (playlistExpander != null &&
                (playlistExpander.isPending() || playlistExpander.isRunning()))
            playlistExpander.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // IntentService runs onHandleIntent one intent at a time on a worker thread, so a
            // CANCEL queued there would only run after the work it is meant to stop. It is acted
            // on here, on the main thread, and the volatile fields make the flag visible to the
            // worker. The intent is still passed to super, so it is also queued and reaches the
            // empty CANCEL branch.
            if (ACTION_CANCEL.equals(action)) {
                // Cancel is handled here, before the queued intents reach onHandleIntent.
                cancelled = true;
                if (playlistStore != null)
                    playlistStore.state = TaskState.CANCELLED;
                if (playlistExpander != null)
                    playlistExpander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS,
                        86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
                    // The cancel checks come before the playlist check. A playlist that was read
                    // just before a cancel is dropped and reported as CANCELLED_LOADING.
                    if (cancelled ||
                            (playlistStore != null && playlistStore.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            // Broadcast that we have a playlist in memory.
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is set before the broadcast is sent, so receivers
                            // see the loaded playlist. The status stays FRESH as set in
                            // loadPlaylist.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries why nothing was loaded: STALE, NOT_FOUND or ERROR_LOADING, as
                        // set by loadPlaylist.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcast);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever is in currentPlaylist. If it is null or the filename is null or
                // empty, savePlaylist sets ERROR_SAVING and broadcasts an error.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled by onStartCommand.
            } else if (ACTION_EXPAND.equals(action)) {
                Playlist playlist;
                setStatus(PlaylistStatus.EXPANDING);
                Playlist toBeExpanded = currentPlaylist;
                if (toBeExpanded != null) {
                    // The id is captured before expansion so that cancel and error broadcasts name
                    // the playlist that was being expanded.
                    String playlistId = toBeExpanded.getId();

                    // Each of the four resource ids defaults to 0. Resources.getStringArray throws
                    // Resources.NotFoundException for an id that does not exist, so all four
                    // extras have to be supplied.
                    int filesArrayResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesArrayResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsArrayResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesArrayResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty filename blocks the automatic save here. A null filename
                    // passes this check, but savePlaylist then rejects it and reports
                    // ERROR_SAVING.
                    boolean allowAutoSaveAfterExpansion = !"".equals(filename);
                    boolean saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    saveAfterExpanding = allowAutoSaveAfterExpansion && saveAfterExpanding;
                    // The cancel flag is set before this intent runs. In that case no expander is
                    // created, so the expander check below sees the previous expander or null.
                    if (cancelled) {
                        // Maybe we were sent more than one command.
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, toBeExpanded.getId());
                    } else if (toBeExpanded != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            playlistExpander = new PlaylistExpander(toBeExpanded.getId(), toBeExpanded.getName());
                            if (playlistExpander != null) {
                                String[] files = resources.getStringArray(filesArrayResourceId);
                                String[] titles = resources.getStringArray(titlesArrayResourceId);
                                String[] descriptions = resources.getStringArray(descriptionsArrayResourceId);
                                String[] types = resources.getStringArray(trackTypesArrayResourceId);
                                playlist = playlistExpander.setName(toBeExpanded.getFolder())
                                        .setRepeatMode(toBeExpanded.getRepeatMode())
                                        .setPlayOrder(toBeExpanded.getPlayOrder())
                                        .setOwner(toBeExpanded.getOwner())
                                        .addTracks(files, titles, descriptions, types)
                                        .build();
                            } else
                                playlist = null;
                        } else
                            playlist = null;
                    } else
                        playlist = null;
                    // When expansion is cancelled, currentPlaylist still holds the playlist that
                    // was not expanded.
                    if ((playlistExpander != null && playlistExpander.isCancelled())) {
                        // Note that we do not wipe out the playlist that needed expanding.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            // Broadcast that we have a playlist in memory.
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced before the broadcast is sent, so
                            // receivers that call getCurrentPlaylist() get the expanded playlist.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcast);
                        }
                        if (saveAfterExpanding) {
                            // Save the expanded playlist.
                            savePlaylist(playlist, filename);
                        }
                    } else if (!cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
        }
    }

    /**
     * Creates a new PlaylistStore for each load and publishes it in the volatile field, so a
     * cancel arriving on the main thread can mark this store as cancelled while load() runs on the
     * worker thread.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist playlist = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                long loadAttemptStartTime = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // A store that was cancelled or failed without throwing leaves playlist null and
                // does not change the status; the status stays LOADING unless something else sets
                // it.
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    long fileTimestamp = playlistStore.timestamp;
                    long playlistAge = loadAttemptStartTime - fileTimestamp;
                    // The age is measured from when the load started, not when it finished. With
                    // the default 86400000 ms, a file modified 25 hours earlier is 90000000 ms
                    // old, so it is STALE. A timestamp in the future gives a negative age and is
                    // also STALE. With a max age of 0 or less, any successfully read file is
                    // FRESH. A STALE result leaves playlist null, so the caller broadcasts
                    // NOT_LOADED with status STALE.
                    if (maxAgeMilliseconds > 0 && (playlistAge < 0 || playlistAge > maxAgeMilliseconds))
                        // Too old: reported as stale.
                        setStatus(PlaylistStatus.STALE);
                    else {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file is reported separately from other I/O failures.
                // FileNotFoundException is a subclass of IOException, so this catch must come
                // first.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Every path that does not return after a successful save falls through to the error
        // status and error broadcast below, including an IOException from save().
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the store field, so a later cancel or onDestroy acts on this save's store
            // rather than an earlier load's store.
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcast);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                // commit() writes synchronously, so by the time a broadcast goes out, readStatus
                // from another component already sees this status.
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status field, so setStatus must be called before this method. Null
     * arguments are left out of the broadcast.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcast.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(broadcast);
    }
}
