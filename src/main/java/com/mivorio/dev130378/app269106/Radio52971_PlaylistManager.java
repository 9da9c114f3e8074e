package com.mivorio.dev130378.app269106;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p>Background service that loads, expands and saves a playlist on a worker
 * thread and reports the results through broadcasts.</p>
 */
public class Radio52971_PlaylistManager extends IntentService {

    /**
     * Static so the playlist outlives each service instance and can be read by other classes
     * through getCurrentPlaylist without binding to the service.
     */
    private static Playlist currentPlaylist;    // The current playlist shared with the rest of the app
    /**
     * Volatile because onStartCommand sets it on the main thread while onHandleIntent reads it on
     * the worker thread.
     */
    private volatile boolean cancelled;         // Track if user has cancelled the service
    /**
     * Replaced by every load and save, so a cancel from onStartCommand reaches only the store of
     * the most recent operation.
     */
    private volatile PlaylistStore fileStore;   // I/O object used to load and save the current playlist to a file
    private volatile PlaylistExpander expander; // Object used to build the expanded playlist
    /**
     * Cached copy of the last value given to setStatus; broadcastError and the not-loaded
     * broadcast report this field rather than reading the preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; // Current status

    /**
     * Create the service and give a label for the worker thread
     */
    public Radio52971_PlaylistManager() {
        // The name labels the worker thread, and IntentService runs queued intents on it one at a
        // time, in arrival order.
        super("Radio52971_PlaylistManager");
    }

    /**
     * Get the current playlist
     * @return Playlist object or null if there is none
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * <p>Try to load the playlist from the serialized object file previously saved.</p>
     * @param filename
     *      Filename to read serialized Playlist object from
     * @param maxAge
     *      Maximum age of the saved file before it is discarded, or <= 0 for no limit
     * @return Playlist object or null if it could not be loaded, is stale or was cancelled
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist data = null;
        fileStore = new PlaylistStore();
        if(fileStore !=null) {
            try {
                // Load the file and check if it's too old and hasn't been cancelled first
                long now = System.currentTimeMillis();
                // The save time is read here before the playlist body, so an old file is rejected
                // without deserialising the whole playlist.
                fileStore.load(this, filename);
                if(!fileStore.isCancelled() && !fileStore.isFailed()) {
                    // A negative age means the saved time is later than now, for example after a
                    // clock change, and it is treated as stale like an over-age file.
                    long age = now - fileStore.timestamp;
                    // With maxAge 86400000 a file saved 90000000 ms ago is stale, and one saved
                    // 3600000 ms ago is read; maxAge 0 or below accepts any age.
                    if(maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        data = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch(FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return data;
    }

    /**
     * <p>Tries to load the current status of operations for this manager.</p>
     * @param context Context used to read this manager's shared preferences
     * @return Current PlaylistManager status or UNKNOWN if not found
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus state = PlaylistStatus.UNKNOWN;
        // The preferences name must match the one in setStatus, or readStatus would only ever
        // return UNKNOWN.
        SharedPreferences prefs = context.getSharedPreferences(
                "com.mivorio.dev130378.app269106.Radio52971.PlaylistManager",
                Context.MODE_PRIVATE);
        if(prefs != null && prefs.contains("STATUS")) {
            // valueOf throws IllegalArgumentException if the stored string isn't a PlaylistStatus
            // name, for example after an enum constant is renamed.
            state = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return state;
    }

    /**
     * Replace the current playlist.
     * @param newPlaylist The updated playlist object to save to reference
     */
    static void setCurrentPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }

    /**
     * Save a playlist to a file
     * @param playlist Playlist to save
     * @param filename Filename to save playlist to
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // The status is set before broadcastError because that broadcast copies the status field.
        if(playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        fileStore = new PlaylistStore(playlist);
        if(fileStore == null) {
            return;
        }
        try {
            fileStore.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            Intent intent = new Intent();
            // Each service uses its own action strings, so receivers can tell the two managers
            // apart; the extras keys are shared.
            intent.setAction("com.mivorio.dev130378.app269106.Radio52971.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(intent);

        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Save status to a shared preference
     * @param state new Status value to save
     */
    private void setStatus(PlaylistStatus state) {
        status = state;
        SharedPreferences prefs = this.getSharedPreferences(
                "com.mivorio.dev130378.app269106.Radio52971.PlaylistManager",
                Context.MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if(ed != null) {
                ed.putString("STATUS", state.name());
                // commit writes synchronously, so other components calling readStatus see the new
                // status as soon as this returns; this runs on the worker thread, which keeps the
                // main thread from blocking.
                ed.commit();
            }
        }
    }

    /**
     * Broadcast an error during the expanding or another step
     * @param filename the name of the file we were processing, if any
     * @param id The id of the playlist we were processing, if any
     */
    private void broadcastError(String filename, String id) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev130378.app269106.Radio52971.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver depends on setStatus having been called first; the status is never null
        // because the field starts as UNKNOWN.
        intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.STATUS", status.name());
        if(filename != null) {
            intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", filename);
        }
        if(id != null) {
            intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.PLAYLIST_ID", id);
        }
        sendBroadcast(intent);
    }

    /**
     * Check if the service is currently expanding
     * @param context Context to use
     * @return True if status is currently EXPANDING
     */
    static boolean isExpanding(ContextWrapper context) {
        // This reads the persisted status, so it still reports EXPANDING after a process dies
        // mid-expansion, until a later setStatus overwrites it.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Check if the service is currently loading or expanding
     * @param context Context to use
     * @return True if status is currently LOADING or EXPANDING
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus state = readStatus(context);
        return state == PlaylistStatus.LOADING || state == PlaylistStatus.EXPANDING;
    }

    /**
     * Check if the service is currently saving or expanding
     * @param context Context to use
     * @return True if status is currently SAVING or EXPANDING
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus state = readStatus(context);
        return state == PlaylistStatus.SAVING || state == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Clean up the tasks running in the background.
     * Note that onHandleIntent is run in a worker thread.
     */
    @Override
    public void onDestroy() {
        /*
         * A save in progress is left alone; a running or pending load
         * and a running or pending expansion are cancelled.
         */
        if(status != PlaylistStatus.SAVING && fileStore != null && (fileStore.isRunning() || fileStore.isPending())) {
            fileStore.state = TaskState.CANCELLED;
        }
        if(expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        // super.onDestroy is last so the tasks are flagged before IntentService shuts down its
        // worker looper.
        super.onDestroy();
    }

    /**
     * Process a request to load, expand or save the playlist.
     * Invoked on the service's worker thread.
     * @param intent Intent object describing the operation requested
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            final String action = intent.getAction();
            /**
             * Load the saved playlist from a file
             */
            if ("com.mivorio.dev130378.app269106.Radio52971.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME");
                // The default maximum age is 86400000 ms, which is 24 hours.
                long maxAge = intent.getLongExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if(filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // All three flags are checked because a cancel can arrive while loadPlaylist
                    // runs; even a loaded playlist is then discarded and reported as
                    // CANCELLED_LOADING.
                    if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if(playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev130378.app269106.Radio52971.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is set before the broadcast, so receivers calling
                            // getCurrentPlaylist see the new playlist.
                            this.currentPlaylist = playlist;
                            broadcast.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", filename);
                            this.sendBroadcast(broadcast);
                        }
                    } else {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.mivorio.dev130378.app269106.Radio52971.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is STALE, NOT_FOUND, ERROR_LOADING or LOADING, the last
                        // when the store reported failure or cancellation without an exception.
                        broadcast.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", filename);
                        this.sendBroadcast(broadcast);
                    }
                }
                /**
                 * Expand the current playlist with the resource arrays named in the intent
                 */
            } else if ("com.mivorio.dev130378.app269106.Radio52971.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                String playlistId = null;  // For use later in broadcasting errors
                if(playlist != null) {
                    playlistId = playlist.getId();
                    // A missing extra gives id 0, and getStringArray(0) throws
                    // Resources.NotFoundException, so callers must send all four array ids.
                    int filesResId = intent.getIntExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    boolean saveAfterExpanding = false;   // Whether the expanded playlist is saved afterwards
                    String filename = intent.getStringExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME");
                    // Saving afterwards is only requested when the filename isn't empty
                    if(!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    // Check if we were interrupted by a cancellation of the service
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                    }
                    // Go ahead and try expanding the playlist with the configuration
                    else if(playlist != null) {
                        Resources r = this.getResources();
                        if(r!=null) {
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if(expander !=null) {
                                String[] files = r.getStringArray(filesResId);
                                String[] titles = r.getStringArray(titlesResId);
                                String[] descriptions = r.getStringArray(descriptionsResId);
                                String[] trackTypes = r.getStringArray(trackTypesResId);
                                playlist = expander
                                        .setName(playlist.getFolder())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .setPlayOrder(playlist.getPlayOrder())
                                        .setOwner(playlist.getOwner())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }

                    // This tests the expander left by any earlier intent as well, so a cancelled
                    // expander from an earlier run still makes this one report
                    // CANCELLED_EXPANDING.
                    if(expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if(playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Broadcast that the expansion completed successfully
                        if(playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev130378.app269106.Radio52971.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one before the broadcast,
                            // so listeners read the expanded version.
                            this.currentPlaylist = playlist;
                            broadcast.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            this.sendBroadcast(broadcast);
                        }
                        if(saveAfterExpanding) {
                            // Saving here sets SAVING and then SAVED or ERROR_SAVING, so the final
                            // persisted status is no longer EXPANDED.
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                /**
                 * Save the current playlist to a file
                 */
            } else if ("com.mivorio.dev130378.app269106.Radio52971.PlaylistManager.action.SAVE".equals(action)) {
                // The status is set before savePlaylist, which sets it again; isSavingOrExpanding
                // reports true from here on.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.mivorio.dev130378.app269106.Radio52971.PlaylistManager.action.CANCEL".equals(action)) {
                // A cancel intent still reaches the queue after onStartCommand has handled it, so
                // this branch must do nothing.
                ; // Cancelling is handled in the onStartCommand method of this service
            }
        }
    }

    /**
     * <p>Intercept requests to cancel potentially blocking actions.</p>
     * @param intent The original intent object
     * @param flags Additional bitmask flags
     * @param startId A unique command id
     * @return The value of super invocation
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        /*
         * A cancel request marks the service as cancelled, cancels the
         * load and expansion tasks and stops the service.
         */
        if(intent!=null && "com.mivorio.dev130378.app269106.Radio52971.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // The flag is set on the main thread at once, while the queued intent still waits
            // behind the running work; the running work sees it through the volatile fields.
            cancelled =true;
            if(fileStore != null) {
                fileStore.state = TaskState.CANCELLED;
            }
            if(expander != null) {
                expander.cancel();
            }
            // stopSelf ends the service once the current intent finishes, and onDestroy then
            // cancels whatever is still pending.
            stopSelf();
        }
        // Calling super is required, because IntentService queues the intent for onHandleIntent
        // there.
        return super.onStartCommand(intent, flags, startId);
    }
}
