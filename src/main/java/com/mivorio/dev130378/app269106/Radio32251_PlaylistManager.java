/*
 * Serves playlist load, expand and save requests in arrival order on an IntentService worker
 * thread, picked by intent action, and announces each result by broadcast. LOAD reads a file
 * through PlaylistStore and keeps it only when its timestamp falls within a maximum age. EXPAND
 * rebuilds the static current playlist from four string-array resources with PlaylistExpander, and
 * SAVE writes that playlist to a file. Every status change is stored in private SharedPreferences,
 * where the static helpers let other components read it. A CANCEL is handled in onStartCommand on
 * the main thread, which flags the active store or expander and stops the service.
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
 * Background service to load and save playlists, 
 * and also to expand playlists using data from resource arrays.
 */
public class Radio32251_PlaylistManager extends IntentService {

	// Name of Shared Preferences
	private static final String PREFS_NAME = "com.mivorio.dev130378.app269106.Radio32251.PlaylistManager";
	/**
	 * Only key used by setStatus to write and by getStatus to read the PlaylistStatus name.
	 */
	private static final String PREFS_STATUS_KEY = "STATUS";

    /**
     * Compared exactly in onStartCommand and onHandleIntent; an intent with any other action has
     * no effect.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev130378.app269106.Radio32251.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev130378.app269106.Radio32251.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev130378.app269106.Radio32251.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev130378.app269106.Radio32251.PlaylistManager.action.CANCEL";
    /**
     * Broadcast actions, each sent with CATEGORY_DEFAULT; NOT_LOADED and ERROR also include the
     * status name under EXTRA_STATUS.
     */
    private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev130378.app269106.Radio32251.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.mivorio.dev130378.app269106.Radio32251.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.mivorio.dev130378.app269106.Radio32251.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev130378.app269106.Radio32251.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ACTION_PLAYLIST_ERROR = "com.mivorio.dev130378.app269106.Radio32251.PlaylistManager.broadcast.ERROR";
    /**
     * Extra keys for request intents and broadcasts; they have no per-service segment, unlike the
     * actions. MAX_AGE is measured in milliseconds.
     */
    private static final String EXTRA_MAX_AGE = "com.mivorio.dev130378.app269106.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILENAME = "com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev130378.app269106.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.mivorio.dev130378.app269106.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev130378.app269106.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev130378.app269106.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev130378.app269106.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev130378.app269106.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev130378.app269106.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    // One day
    private static final long DEFAULT_MAX_AGE = 86400000L;

	/**
	 * Static playlist shared across the process; LOAD and EXPAND overwrite it and EXPAND and SAVE
	 * read it. It is assigned before the LOADED or EXPANDED broadcast so receivers can read it
	 * right away.
	 */
	private static Playlist currentPlaylist = null;
    /**
     * Volatile since the worker thread in onHandleIntent writes these and the main thread reads
     * them in onStartCommand and onDestroy to cancel work.
     */
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Only a CANCEL in onStartCommand sets this, and nothing resets it, so later LOAD or EXPAND
     * requests on the same instance all end as cancelled.
     */
    private volatile boolean cancelRequested = false;
    /**
     * Last status set on this instance; broadcastError and the NOT_LOADED broadcast send this
     * value, so setStatus has to come first.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    static Playlist getPlaylist() {
    	return currentPlaylist;
    }
    
    static void setPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }
    
    /**
     * Stores the field and persists the name with commit, a synchronous write, so getStatus called
     * after a broadcast returns the status that broadcast reflects.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(PREFS_STATUS_KEY, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Gives UNKNOWN when nothing has been stored. A stored name matching no PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ((sharedPrefs != null) && (sharedPrefs.contains(PREFS_STATUS_KEY))) {
            status = PlaylistStatus.valueOf(sharedPrefs.getString(PREFS_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    
    /**
     * Both are phases after which onHandleIntent may swap the current playlist.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * EXPANDING counts too because an EXPAND with the save flag continues into savePlaylist.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Sends the status field, not an argument, so the failing status must already be set; a null
     * filename or id is omitted rather than put as a null extra.
     */
    private void broadcastError(String filename, String playlistId) {
    	Intent intent = new Intent();
    	intent.setAction(BROADCAST_ACTION_PLAYLIST_ERROR);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
	    	intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
	    
	    sendBroadcast(intent);
    }
    
    /**
     * Gives back the stored playlist only when PlaylistStore neither cancels nor fails and the
     * timestamp is recent enough; otherwise null. No status is set here on cancel or failure, so
     * the caller still sees LOADING.
     */
    private Playlist loadPlaylist(String filename,
    		final long maxAgeMilliseconds) {

    	Playlist playlist = null;

    	// Each request gets its own store in the field, so a CANCEL during load reaches the store
    	// now in use.
    	playlistStore = new PlaylistStore();
    	if (playlistStore != null) {
    		try {
    			// Check the elapsed time since the last update, first.
    			final long thisUpdateTime = System.currentTimeMillis();
    			// The time was taken before load, so loading time is not counted in the playlist's
    			// age.
    			playlistStore.load(this, filename);

                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    final long latestUpdateTime = playlistStore.timestamp;
                    final long elapsedSinceLatestUpdate = thisUpdateTime - latestUpdateTime;

                    // Zero or a negative max age accepts any age. Otherwise the age must be within
                    // 0..maxAge: with the one-day default, 3,600,000 ms old is FRESH, 90,000,000
                    // ms old is STALE, and a timestamp later than the clock gives a negative age
                    // that is STALE too.
                    if ((maxAgeMilliseconds <= 0) || ((elapsedSinceLatestUpdate >= 0)
                            && (elapsedSinceLatestUpdate <= maxAgeMilliseconds))) {
                        // Load the playlist
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        // A stale file returns null, and the caller then broadcasts NOT_LOADED
                        // with STALE.
                        setStatus(PlaylistStatus.STALE);
                    }
                }
    		} catch (FileNotFoundException e) {
    			// Do not report an error if the playlist file does not exist
    			setStatus(PlaylistStatus.NOT_FOUND);
    		} catch(IOException e) {
                e.printStackTrace();
    			// FileNotFoundException extends IOException, so its catch has to come first for a
    			// missing file to stay NOT_FOUND instead of ERROR_LOADING.
    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}
    	}

    	return(playlist);
    }
    
    /**
     * Saves through a new PlaylistStore and broadcasts SAVED with the filename; a null playlist, a
     * null or empty name, or an IOException each give ERROR_SAVING plus an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {

    	if ((playlist == null) || (fileName == null) || ("".equals(fileName))) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(fileName, null);
    	} else {
    		// Set here too because the EXPAND path calls in without setting SAVING; onDestroy
    		// relies on SAVING to let a write complete.
    		setStatus(PlaylistStatus.SAVING);
    		playlistStore = new PlaylistStore(playlist);
    		if (playlistStore == null) {
    			return;
    		} else {
				try {
					playlistStore.save(this, fileName);

	                // Notify the calling activity that playlist was saved
	                setStatus(PlaylistStatus.SAVED);                
	                Intent intent = new Intent();
	                intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
	                intent.addCategory(Intent.CATEGORY_DEFAULT);
	                intent.putExtra(EXTRA_FILENAME, fileName);
	                sendBroadcast(intent);

				} catch (IOException e) {
					e.printStackTrace();
		    		setStatus(PlaylistStatus.ERROR_SAVING);
		    		broadcastError(fileName, null);
				}
    		}
    		
    	}
    }

    /**
     * The worker thread's name is handed to IntentService through super.
     */
    public Radio32251_PlaylistManager() {
        super("Radio32251_PlaylistManager");
    }

    @Override
    public void onCreate() {
    	super.onCreate();
    }

    @Override
    public void onDestroy() {

        // While SAVING the store is not touched, so a running write completes; a pending or
        // running load is cancelled by assigning its state.
        if ((status != PlaylistStatus.SAVING)
                && (playlistStore != null)
                && ((playlistStore.isPending()) || (playlistStore.isRunning()))) {
            playlistStore.state = TaskState.CANCELLED;
        }

        if ((playlistExpander != null)
            && ((playlistExpander.isPending()) || (playlistExpander.isRunning()))) {
            playlistExpander.cancel();
        }

    	super.onDestroy();
    }
   
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Intents wait in the IntentService queue and are handled one at a time on the worker
        // thread, so CANCEL is handled here, where running work can still be reached. The intent
        // still goes to super and later arrives in onHandleIntent, which does nothing with it.
        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
    		cancelRequested = true;
            if (playlistStore != null) {
                playlistStore.state = TaskState.CANCELLED;
            }
    		if (playlistExpander != null) {
                playlistExpander.cancel();                
            }
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action;
        String filename;

        long maxAgeMilliseconds;        

        if (intent != null) {
            action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	
                Playlist playlist = null;

                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without a MAX_AGE extra the limit is one day; 0 or less skips the age check.
                maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_MAX_AGE);

                if ((filename == null) || ("".equals(filename))) {
                	setStatus(PlaylistStatus.ERROR_LOADING);
        			broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAgeMilliseconds);
                    // Checked before the result: a CANCEL flag, a cancelled store, or an expander
                    // still cancelled from an earlier EXPAND on this instance all give
                    // CANCELLED_LOADING even when a playlist was read.
                    if (cancelRequested || ((playlistStore != null)
                            && (playlistStore.isCancelled()))
                        || ((playlistExpander != null)
						    && (playlistExpander.isCancelled()))) {
						// Loading has been cancelled, so do not continue
						setStatus(PlaylistStatus.CANCELLED_LOADING);
            			broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            // Notify the calling activity that the playlist was loaded
                            Intent playlistIntent = new Intent();
                            playlistIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                            playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending so receivers calling getPlaylist get this
                            // playlist.
                            setPlaylist(playlist);
                            playlistIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(playlistIntent);
                        }

                    } else {

                        // Notify the calling activity that the playlist was not loaded
                        Intent playlistIntent = new Intent();
                        playlistIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                        playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status gives the reason: NOT_FOUND, STALE, ERROR_LOADING, or LOADING
                        // when the store failed without throwing.
                        playlistIntent.putExtra(EXTRA_STATUS, status.name());
                        playlistIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(playlistIntent);
                    }
                }

            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // Only expand the currentPlaylist.
                Playlist playlist = getPlaylist();

                boolean saveExpandedPlaylist = false;

                Resources resources;
                String files[];

                int resourceFiles;
                int resourceTitles;
                int resourceDescriptions;
                int resourceTrackTypes;

                String newFilename;

                String oldPlaylistIdString;
                Playlist expandedPlaylist;

                // Expansion starts only from the static current playlist, which a LOAD or prior
                // EXPAND must have set; otherwise ERROR_EXPANDING is broadcast with neither
                // filename nor id.
                if (playlist == null) {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
        			broadcastError(null, null);
                } else {
                    // Saved so error broadcasts after expansion still carry the requested
                    // playlist's id.
                    oldPlaylistIdString = playlist.getId();

                    // Obtain the parameters sent with the Intent
                    resourceFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    // Missing resource ids default to 0, which is not a valid resource id, so
                    // getStringArray below throws Resources.NotFoundException for them.
                    resourceTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    resourceDescriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    resourceTrackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    newFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A save needs both the flag and a non-empty filename. A null filename still
                    // passes, so the flag without a FILENAME extra makes savePlaylist report
                    // ERROR_SAVING.
                    if (("".equals(newFilename))
                            || (!(intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)))) {
                        saveExpandedPlaylist = false;
                    } else {
                        saveExpandedPlaylist = true;
                    }

                    expandedPlaylist = null;
                    // A CANCEL received before this intent was dequeued ends it here, before any
                    // resources are read.
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else if (playlist != null) {
                        resources = getResources();
                        if (resources != null) {
                            // Assigned to the field before building so a CANCEL during build can
                            // reach it. It is created with the source id and name, then setName
                            // receives the source folder and the repeat mode, play order and owner
                            // are copied.
                            playlistExpander =
                                    new PlaylistExpander(playlist.getId(), playlist.getName());

                            if (playlistExpander != null) {
                                // get the resource arrays
                                files = resources.getStringArray(resourceFiles);
                                String[] titles = resources.getStringArray(resourceTitles);
                                String[] descriptions = resources.getStringArray(resourceDescriptions);
                                String[] trackTypes = resources.getStringArray(resourceTrackTypes);

                                // Expand the playlist from the resource arrays
                                expandedPlaylist = playlistExpander
                                        .setName(playlist.getFolder())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .setPlayOrder(playlist.getPlayOrder())
                                        .setOwner(playlist.getOwner())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Cancellation outranks a built playlist, which is then discarded. After the
                    // early cancel branch expandedPlaylist is null, so unless a cancelled expander
                    // is in the field this also reaches ERROR_EXPANDING and sends a second error
                    // broadcast.
                    if ((playlistExpander != null) && (playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylistIdString);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Notify the calling activity that the playlist was expanded
                        if (expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before the broadcast, which includes the expanded
                            // playlist's id.
                            setPlaylist(expandedPlaylist);
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }

                        // Save the playlist, if requested.
                        if (saveExpandedPlaylist) {
                            // Happens after the EXPANDED broadcast, so listeners next receive
                            // SAVED or ERROR for the new filename.
                            savePlaylist(expandedPlaylist, newFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldPlaylistIdString);
                    }
                }

            } else if (ACTION_SAVE.equals(action)) {

            	// SAVE stores whatever getPlaylist returns; with nothing loaded or expanded yet,
            	// savePlaylist reports ERROR_SAVING.
            	setStatus(PlaylistStatus.SAVING);
            	filename = intent.getStringExtra(EXTRA_FILENAME);
            	savePlaylist(getPlaylist(), filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing. The request to cancel has been employed already, so just
                // avoid doing anything with the Intent.
            }

        }
    }

}
