/*
 * Handles playlist jobs on an IntentService worker thread: LOAD reads a stored playlist and
 * refuses it when it is older than a maximum age, EXPAND builds a new shared playlist from
 * string-array resources and may save it, and SAVE writes the shared playlist to a file. Every
 * step records its status in a field and in a private preferences file, and the static helpers
 * read that file so callers can poll progress. Outcomes are broadcast, with the status name added
 * on error, and a successful load or expand replaces the static shared playlist before its
 * broadcast goes out.
 */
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
 * Background {@link android.app.IntentService} that loads, expands and saves a {@link Playlist}.
 * <p/>
 * It is driven by {@link Intent}s and reports its results and errors back through broadcasts.
 * Its current status is also kept in the shared preferences.
 */
public class Radio32245_PlaylistManager extends IntentService {

    // The currently loaded playlist
    private static Playlist sharedPlaylist = null;

    /**
     * Last status given to setStatus; the error and not-loaded broadcasts send its name and
     * onDestroy tests it for SAVING. It is volatile since onStartCommand and onDestroy run on the
     * main thread while jobs run on the worker.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only onStartCommand sets this, on CANCEL; the worker reads it after loading and before
     * expanding.
     */
    private volatile boolean cancelled = false;

    // An instance that can do the expanding work for the manager; we keep its reference here, in case
    // we want to request the work to be cancelled later
    private volatile PlaylistExpander expander = null;
    /**
     * Replaced by both loadPlaylist and savePlaylist, so it refers to the store of the latest load
     * or save, and the cancel paths act on that store.
     */
    private volatile PlaylistStore loader = null;

    /**
     * IntentService uses this name for its worker thread.
     */
    public Radio32245_PlaylistManager() {
        super("Radio32245_PlaylistManager");
    }

    /**
     * Null until a LOAD or EXPAND succeeds or setSharedPlaylist sets it.
     */
    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    /**
     * Returns a playlist only when the store neither cancelled nor failed and its timestamp is
     * within maxAgeMillis of now; otherwise it returns null, with the status set to STALE,
     * NOT_FOUND, ERROR_LOADING or left as it was.
     */
    private Playlist loadPlaylist(String filename,
                                  long maxAgeMillis) {

        Playlist result = null;

        loader = new PlaylistStore();
        if (loader != null) {
            long now = 0L;
            try {
                // Taking now before the load keeps the file's read time out of the age.
                now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long age = now - loader.timestamp;
                    // Zero or a negative maxAgeMillis disables the check. With maxAgeMillis
                    // 86400000 and now 100000000, timestamp 30000000 gives age 70000000 and
                    // passes, timestamp 5000000 gives 95000000 and is stale, and a timestamp after
                    // now gives a negative age, also stale.
                    if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Only a fresh load asks the store for its playlist; a stale one returns
                        // null and the caller sends not-loaded.
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fex) {
                // Caught before IOException, its superclass, so a missing file reports NOT_FOUND
                // and not ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioex) {
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        }
        return result;
    }

    /**
     * Returns UNKNOWN until setStatus has written the key; the stored text must be a
     * PlaylistStatus constant name or Enum.valueOf throws IllegalArgumentException.
     */
    static PlaylistStatus readStoredStatus(ContextWrapper context) {

        // Read the status from prefs
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Must use the same file name and key as setStatus for the helpers to see its writes.
        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev130378.app269106.Radio32245.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * Sets the shared playlist with no status change or broadcast; a later EXPAND or SAVE uses it.
     */
    static void setSharedPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }

    /**
     * Saves through a new PlaylistStore, going from SAVING to SAVED and broadcasting
     * PLAYLIST_SAVED with the file name. A null playlist, a null or empty name, or an IOException
     * keeps saved false, which sets ERROR_SAVING and sends an error broadcast instead.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        boolean saved = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            loader = new PlaylistStore(playlist);
            if (loader == null) {
                return;
            }
            try {
                // Only a normal return from save reaches SAVED and the broadcast; an IOException
                // goes to the catch with saved still false.
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcast = new Intent();
                broadcast.setAction("com.mivorio.dev130378.app269106.Radio32245.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcast);
                saved = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }

    }

    /**
     * Updates the field and the stored copy together. commit is synchronous, so other components
     * reading through readStoredStatus see the change once this returns, with one disk write per
     * call on the calling thread.
     */
    private void setStatus(PlaylistStatus status) {

        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app269106.Radio32245.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("STATUS", status.name());
                ed.commit();
            }
        }
    }

    /**
     * Sends the current field value as STATUS, so callers set the error status first; the file
     * name and playlist id go in only when non-null.
     */
    private void broadcastError(String filename, String playlistID) {

        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev130378.app269106.Radio32245.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcast.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistID != null) {
            broadcast.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        sendBroadcast(broadcast);
    }

    /**
     * Reading the stored value rather than the field lets any context check progress without
     * holding a service instance.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStoredStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Treats EXPANDING as loading, along with LOADING.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStoredStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Also treats EXPANDING as saving; an expand can finish with a save.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStoredStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancels the current store when it is pending or running, except while the status is SAVING
     * so a write is allowed to finish, and cancels any unfinished expander.
     */
    @Override
    public void onDestroy() {

        if (status != PlaylistStatus.SAVING && loader != null) {
            if (loader.isPending() || loader.isRunning()) {
                loader.state = TaskState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Called on the worker thread for one queued intent at a time, so jobs never overlap; CANCEL
     * and unknown actions have no effect here.
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {

        if (workIntent == null) {
            return;
        }
        String action = workIntent.getAction();

        if ("com.mivorio.dev130378.app269106.Radio32245.PlaylistManager.action.LOAD".equals(action)) {

            // Load a playlist from the given file

            setStatus(PlaylistStatus.LOADING);
            // Extra keys carry no class prefix, unlike the action names, and senders must match
            // them exactly.
            String filename = workIntent.getStringExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME");
            // Without the extra the limit is 86400000 ms, one day; 0 or less accepts any age.
            long maxAgeMillis = workIntent.getLongExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

            // No store is created for a missing name; when it is null the error broadcast has
            // ERROR_LOADING and no file name extra.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            // Once the load returns, a cancel seen through the flag, the store or an expander
            // overrides any result and is reported as CANCELLED_LOADING.
            Playlist result = loadPlaylist(filename, maxAgeMillis);

            // Check if cancel was requested
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            // If failed...
            if (result == null) {
                // Reports the status left by loadPlaylist, such as STALE, NOT_FOUND or
                // ERROR_LOADING; a store that failed without an exception leaves LOADING.
                Intent broadcast = new Intent();
                broadcast.setAction("com.mivorio.dev130378.app269106.Radio32245.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.STATUS", status.name());
                broadcast.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcast);
                return;
            }

            // Inform any listeners that the playlist has been loaded.

            if (result != null) {
                Intent broadcast = new Intent();
                broadcast.setAction("com.mivorio.dev130378.app269106.Radio32245.PlaylistManager.broadcast.PLAYLIST_LOADED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // Keep the loaded playlist as the shared one
                Radio32245_PlaylistManager.sharedPlaylist = result;
                // The result is already the shared playlist when this goes out, so receivers can
                // fetch it with getSharedPlaylist; the stored status remains FRESH.
                broadcast.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcast);
            }

        } else if ("com.mivorio.dev130378.app269106.Radio32245.PlaylistManager.action.EXPAND".equals(action)) {

            // Expand the shared playlist with the tracks listed in the resource arrays.

            setStatus(PlaylistStatus.EXPANDING);

            Playlist result = null;

            // The local reference keeps this build on one source even if the static field is
            // replaced during it.
            Playlist source = sharedPlaylist;
            if (source == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            // Saved for the error broadcasts that follow, which name the playlist being expanded.
            String playlistID = source.getId();

            // Each id is 0 when its extra is missing; getStringArray throws
            // Resources.NotFoundException for an id that is not a string-array resource, and no
            // catch here handles it.
            int filesResId = workIntent.getIntExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesResId = workIntent.getIntExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descrsResId = workIntent.getIntExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesResId = workIntent.getIntExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String filename = workIntent.getStringExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME");

            // A save follows only when the flag is set and the file name is not empty.
            boolean saveAfterExpanding = !"".equals(filename) &&
                    workIntent.getBooleanExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

            // A cancel that arrives before the build skips the resource reads and the build.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, source.getId());
                return;
            } else if (source != null) {
                Resources res = getResources();
                if (res != null) {
                    // Kept in the field before the build so onStartCommand and onDestroy can
                    // cancel it mid-build.
                    expander = new PlaylistExpander(source.getId(), source.getName());
                    if (expander != null) {
                        String[] filenames = res.getStringArray(filesResId);
                        String[] titles = res.getStringArray(titlesResId);
                        String[] descrs = res.getStringArray(descrsResId);
                        String[] tracktypes = res.getStringArray(trackTypesResId);
                        // The builder takes the source's folder, repeat mode, play order and
                        // owner, adds the four resource arrays as tracks, and build produces the
                        // new playlist.
                        result = expander
                                .setName(source.getFolder())
                                .setRepeatMode(source.getRepeatMode())
                                .setPlayOrder(source.getPlayOrder())
                                .setOwner(source.getOwner())
                                .addTracks(filenames, titles, descrs, tracktypes)
                                .build();
                    }
                }
            }

            // Check if cancel is requested

            if (expander != null && expander.isCancelled()) {
                // A cancel during the build wins even if build returned a playlist, and the shared
                // playlist is not replaced.
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistID);
                return;
            }

            // Check if expanding failed
            if (result == null) {
                // With no result the shared playlist stays as before and ERROR_EXPANDING is
                // reported.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistID);
                return;
            }

            // If we got a result, signal the fact.
            setStatus(PlaylistStatus.EXPANDED);
            if (result != null) {
                Intent broadcast = new Intent();
                broadcast.setAction("com.mivorio.dev130378.app269106.Radio32245.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // Keep the expanded playlist as the shared one
                Radio32245_PlaylistManager.sharedPlaylist = result;
                // The expanded playlist is made shared before this broadcast, which sends its id.
                broadcast.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.PLAYLIST_ID", result.getId());
                sendBroadcast(broadcast);
            }

            // Saving comes after the EXPANDED broadcast, so the stored status then becomes SAVING
            // and SAVED or ERROR_SAVING.
            if (saveAfterExpanding) {
                savePlaylist(result, filename);
            }

        } else if ("com.mivorio.dev130378.app269106.Radio32245.PlaylistManager.action.SAVE".equals(action)) {

            // Save the current playlist to storage
            setStatus(PlaylistStatus.SAVING);
            // Uses sharedPlaylist as it is now; a missing playlist or file name ends in
            // ERROR_SAVING.
            savePlaylist(sharedPlaylist,
                    workIntent.getStringExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME"));

        } else if ("com.mivorio.dev130378.app269106.Radio32245.PlaylistManager.action.CANCEL".equals(action)) {

            // Cancelling is handled in onStartCommand
        }
    }

    /**
     * Called on the main thread for each intent before IntentService queues it, which lets CANCEL
     * reach a job already running on the worker.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev130378.app269106.Radio32245.PlaylistManager.action.CANCEL".equals(action)) {
                // Being volatile, the flag is seen by the worker at its next check, not at once.
                cancelled = true;
                if (loader != null) {
                    // The store is marked cancelled here even during a save, unlike in onDestroy.
                    loader.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Requests the service stop; super still queues the CANCEL intent, which
                // onHandleIntent ignores.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
