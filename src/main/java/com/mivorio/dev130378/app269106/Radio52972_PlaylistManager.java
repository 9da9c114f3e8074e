/*
 * Runs playlist work on an IntentService worker thread, one queued intent at a time: loading a
 * stored playlist under an age limit, expanding the in-memory playlist with tracks from
 * string-array resources, and saving it to a file. Results go out as broadcasts carrying the
 * filename, playlist id or status name, and each status change is also written to private shared
 * preferences so the static query methods can read it from any context. EXPAND and SAVE act on the
 * static current playlist left by an earlier LOAD, EXPAND or setCurrentPlaylist. Cancel intents
 * are intercepted in onStartCommand on the main thread.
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

/** Loads, expands and saves the Radio52972 playlist in the background.
*/
public class Radio52972_PlaylistManager extends IntentService {
    //------ Actions and Extras (Intent) ---------------------------------------------------------

    private final static String ACTION_LOAD 				= "com.mivorio.dev130378.app269106.Radio52972.PlaylistManager.action.LOAD";
    private final static String ACTION_SAVE 				= "com.mivorio.dev130378.app269106.Radio52972.PlaylistManager.action.SAVE";
    private final static String ACTION_CANCEL 				= "com.mivorio.dev130378.app269106.Radio52972.PlaylistManager.action.CANCEL";
    private final static String ACTION_EXPAND 				= "com.mivorio.dev130378.app269106.Radio52972.PlaylistManager.action.EXPAND";

    private final static String BROADCAST_PLAYLIST_LOADED	= "com.mivorio.dev130378.app269106.Radio52972.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private final static String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev130378.app269106.Radio52972.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private final static String BROADCAST_PLAYLIST_EXPANDED	= "com.mivorio.dev130378.app269106.Radio52972.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private final static String BROADCAST_PLAYLIST_SAVED	= "com.mivorio.dev130378.app269106.Radio52972.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private final static String BROADCAST_ERROR 			= "com.mivorio.dev130378.app269106.Radio52972.PlaylistManager.broadcast.ERROR";

    private final static String EXTRA_STATUS				    = "com.mivorio.dev130378.app269106.PlaylistManager.extra.STATUS";
    private final static String EXTRA_MAX_AGE_MILLISECONDS   = "com.mivorio.dev130378.app269106.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private final static String EXTRA_FILENAME 			    = "com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME";
    private final static String EXTRA_FILES_RES_ID 			= "com.mivorio.dev130378.app269106.PlaylistManager.extra.FILES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID 		= "com.mivorio.dev130378.app269106.PlaylistManager.extra.TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID 	= "com.mivorio.dev130378.app269106.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID 	= "com.mivorio.dev130378.app269106.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private final static String EXTRA_PLAYLIST_ID 	        = "com.mivorio.dev130378.app269106.PlaylistManager.extra.PLAYLIST_ID";
    private final static String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev130378.app269106.PlaylistManager.extra.SAVE_AFTER_EXPANDING";


    /**
     * Shared-preferences file holding the last status under STATUS_KEY; persisting it lets
     * readStatus report progress without a reference to the running service.
     */
    private final static String STATUS_PREFS = "com.mivorio.dev130378.app269106.Radio52972.PlaylistManager";
    private final static String STATUS_KEY = "STATUS";

    //------ Static Methods ----------------------------------------------------------------------

    // Static Properties

    private static Playlist currentPlaylist;

    /**
     * Read by other components after a PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast; null until
     * a load succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Returns UNKNOWN when nothing has been stored yet; otherwise maps the stored enum name back
     * with valueOf, which throws IllegalArgumentException if the stored text matches no
     * PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = context.getSharedPreferences(STATUS_PREFS, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(STATUS_KEY)) {
            String storedStatus = preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(storedStatus);
        }
        return status;
    }

    /**
     * Lets callers supply the playlist that a later EXPAND or SAVE intent will use, since both
     * read the static field rather than an intent extra.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    // Instance fields

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Task fields are written on the worker thread and read or cancelled from onStartCommand and
     * onDestroy on the main thread, so volatile makes those writes visible across threads.
     */
    private volatile PlaylistStore playlistStorage;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Set by a CANCEL intent and never reset, so it stays true for any intents this instance still
     * handles.
     */
    private volatile boolean cancelled;

    // Constructor

    /** Creates a new instance of Playlist Manager passing the name that will be assigned
     * to the instance.
     */
    public Radio52972_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Radio52972_PlaylistManager");
    }

    //------ Private Instance Methods ------------------------------------------------------------

    /** Attempt to load the playlist from the given name. Returns a playlist object
     * if the file is able to be loaded and is not older than the given maximum age.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        // The result stays null unless the store loads, is neither cancelled nor failed, and its
        // timestamp passes the age test.
        Playlist playlist = null;

        // Kept in a field instead of a local so onStartCommand and onDestroy can mark this load
        // cancelled while it runs.
        playlistStorage = new PlaylistStore();

        if (playlistStorage != null ){
            try {
                // Time is captured before loading, so the age is measured from when the request
                // started rather than after a slow read.
                long currentTimeMS = System.currentTimeMillis();

                playlistStorage.load(this, filename);

                // On cancel or failure the status is left as the caller set it (LOADING), which
                // onHandleIntent then reports in PLAYLIST_NOT_LOADED or turns into
                // CANCELLED_LOADING.
                if (playlistStorage.isCancelled() || playlistStorage.isFailed()){
                    // Nothing usable was read; the playlist stays null.
                }
                else {
                    long age = currentTimeMS - playlistStorage.timestamp;

                    // A maximum age of zero or less disables the limit. Example: maxAge 86400000
                    // and a timestamp saved 3600000 ms ago give age 3600000, so FRESH; a timestamp
                    // in the future gives a negative age and ends in STALE.
                    if (maxAgeMilliseconds <= 0 || (age >= 0 && age <= maxAgeMilliseconds)) {
                        // The stored playlist is recent enough to be used.
                        playlist = playlistStorage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException fnf) {
                // Caught before IOException because FileNotFoundException is its subclass, so a
                // missing file is reported as NOT_FOUND rather than as a load error.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Updates the in-memory status used by broadcastError and the NOT_LOADED broadcast, then
     * persists it for readStatus.
     */
    private void setStatus(PlaylistStatus status){
        this.status = status;

        SharedPreferences preferences = getSharedPreferences(STATUS_PREFS, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor preferenceEditor = preferences.edit();
            if (preferenceEditor != null) {
                preferenceEditor.putString(STATUS_KEY, status.name());
                // commit writes synchronously, so a readStatus call on another thread sees the new
                // value once this returns.
                preferenceEditor.commit();
            }
        }
    }

    private void savePlaylist(Playlist playlist, String filename){
        // Starts as true so every path that does not reach a successful save, including a null
        // playlist or empty filename, ends in ERROR_SAVING and an error broadcast.
        boolean errorSaving = true;

        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            // Replaces any earlier store in the field, so a cancel arriving now targets this save.
            playlistStorage = new PlaylistStore(playlist);
            if (playlistStorage != null) {

                try {
                    playlistStorage.save(this, filename);
                    errorSaving = false;
                    // SAVED is set before the broadcast so receivers checking readStatus already
                    // see it.
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intent);
                }
                catch (IOException ioe){
                    ioe.printStackTrace();
                }
            }
        }

        if (errorSaving) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastError(String filename, String playlistId){
        Intent intent = new Intent();

        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status name current at the call, so callers set the specific error status
        // first.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null){
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    //------ Public Methods ----------------------------------------------------------------------

    // Static Methods

    static boolean isExpanding(ContextWrapper context) {
        // These checks read the persisted status, so the answer reflects the last setStatus call
        // of any instance, even one that has since stopped.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.LOADING
        ||  status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.SAVING
        ||  status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate(){
        super.onCreate();
    }

    @Override
    public void onDestroy(){

        // A store is not marked cancelled while status is SAVING, so destroying the service does
        // not cancel a save; a running expander is cancelled either way.
        if (status != PlaylistStatus.SAVING) {
            // Cancel any loads and set state to cancelled.

            if (playlistStorage  != null
            &&  (playlistStorage.isPending() || playlistStorage.isRunning())){
                // Marking the state CANCELLED is how this class cancels a store, here and in
                // onStartCommand.
                playlistStorage.state = TaskState.CANCELLED;
            }
        }

        if (playlistExpander != null){
            if (playlistExpander.isPending() || playlistExpander.isRunning()){
                playlistExpander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
	   	   String action;
    	   String filename;
    	   // One broadcast intent serves the whole call; each branch sets its own action and
    	   // extras before sending.
    	   Intent broadcast = new Intent();
    	   Playlist playlist = null;

    	   if(intent != null){

    		   action = intent.getAction();
    		   if (ACTION_LOAD.equals(action)) {

    			   setStatus(PlaylistStatus.LOADING);

    			   filename = intent.getStringExtra(EXTRA_FILENAME);
    			   // Defaults to 86400000 ms (24 hours) when the extra is absent; pass 0 or less
    			   // to accept any age.
    			   long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS, 86400000L);

                   // An empty or missing filename fails at once with ERROR_LOADING and no file
                   // access.
                   if (filename == null || "".equals(filename)){
                       setStatus(PlaylistStatus.ERROR_LOADING);
                       broadcastError(filename, null);
                   }
                   else {
                       playlist = loadPlaylist(filename, maxAgeMilliseconds);

                       // The result is announced only when no cancel reached the flag, the store
                       // or an earlier expander; otherwise CANCELLED_LOADING is broadcast even if
                       // a playlist was read.
                       if (!cancelled && (playlistStorage == null || !playlistStorage.isCancelled())
                       &&   (playlistExpander == null || !playlistExpander.isCancelled())){

                           if (playlist != null     ) {
                               // Notify listeners that the playlist has been loaded.

                               if (playlist != null) {
                                   broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                   broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                   // Stored in the static field only on success, so a failed load
                                   // leaves the previous playlist in place.
                                   currentPlaylist = playlist;
                                   broadcast.putExtra(EXTRA_FILENAME, filename);
                                   sendBroadcast(broadcast);
                               }
                           }
                           else {
                               // Playlist could not be loaded and cannot continue.
                               broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                               broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                               // Tells receivers why: STALE, NOT_FOUND, ERROR_LOADING, or still
                               // LOADING when the store failed without throwing.
                               broadcast.putExtra(EXTRA_STATUS, status.name());
                               broadcast.putExtra(EXTRA_FILENAME, filename);
                               sendBroadcast(broadcast);
                           }
                       }
                       else {
                           setStatus(PlaylistStatus.CANCELLED_LOADING);
                           broadcastError(filename, null);
                       }
                   }
    		   }
    		   else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                   // Saves the expanded playlist afterwards when requested.

    			   Playlist expandedPlaylist = null;
    			   String playlistId = null;

    	   		   /* The playlist to expand is the one previously loaded into memory.
    	   		    */
    			   Playlist playlistToExpand = currentPlaylist;

    		   	   // Without a playlist in memory there is nothing to expand, so this ends in
    		   	   // ERROR_EXPANDING with no playlist id.
    		   	   if (playlistToExpand != null) {

    			   	   playlistId = playlistToExpand.getId();

                       // Each extra names a string-array resource and defaults to 0 when absent;
                       // the four arrays are read together and passed as one set to addTracks.
                       int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                       int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                       int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                       int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                       filename = intent.getStringExtra(EXTRA_FILENAME);
                       // An empty filename disables saving; a missing one leaves it enabled if
                       // requested, and savePlaylist then reports ERROR_SAVING.
                       boolean saveAfterExpansion = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                       // A cancel that arrived before this intent was handled skips the expansion
                       // entirely.
                       if(cancelled) {
                           setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                           broadcastError(null, playlistToExpand.getId());
                       }
                       else if (playlistToExpand != null) {
                           Resources resources = getResources();
                           if(resources != null){
                               // Assigned to the field before building so a cancel from
                               // onStartCommand or onDestroy can reach it mid-build.
                               playlistExpander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getName());
                               if(playlistExpander != null){

                                   String[] files = resources.getStringArray(filesResId);
                                   String[] titles = resources.getStringArray(titlesResId);
                                   String[] descriptions = resources.getStringArray(descriptionsResId);
                                   String[] trackTypes = resources.getStringArray(trackTypesResId);

                                   // Copy the properties of the loaded playlist onto the new
                                   // playlist being created and expanded.
                                   expandedPlaylist = playlistExpander.setName(playlistToExpand.getFolder())
                                           .setRepeatMode(playlistToExpand.getRepeatMode())
                                           .setPlayOrder(playlistToExpand.getPlayOrder())
                                           .setOwner(playlistToExpand.getOwner())
                                           .addTracks(files, titles, descriptions, trackTypes)
                                           .build();
                               }
                           }
                       }

                       // Cancellation is checked before the result, so a build cancelled part way
                       // is reported as CANCELLED_EXPANDING even if build returned a playlist.
                       if (playlistExpander != null && playlistExpander.isCancelled()) {
                           setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                           broadcastError(null, playlistId);
                       }
                       else if (expandedPlaylist != null) {
                           setStatus(PlaylistStatus.EXPANDED);

                           // Notify listeners that the playlist has been expanded.

                           if (expandedPlaylist != null) {
                               broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                               broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                               // The expanded playlist replaces the loaded one in the static field
                               // before listeners are told, so getCurrentPlaylist already returns
                               // it.
                               currentPlaylist = expandedPlaylist;
                               broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                               sendBroadcast(broadcast);
                           }

                           // Saving runs in this same worker call after the EXPANDED broadcast,
                           // moving status through SAVING to SAVED or ERROR_SAVING.
                           if (saveAfterExpansion) {
                               savePlaylist(expandedPlaylist, filename);
                           }
                       }
                       else if (!cancelled) {
                           setStatus(PlaylistStatus.ERROR_EXPANDING);
                           broadcastError(null, playlistId);
                       }
                   }
    			   else {
                       setStatus(PlaylistStatus.ERROR_EXPANDING);
                       broadcastError(null, null);
                   }

    		   }
    		   else if (ACTION_SAVE.equals(action)) {
                   // savePlaylist sets SAVING again and turns a null current playlist or empty
                   // filename into ERROR_SAVING.
                   setStatus(PlaylistStatus.SAVING);
                   filename = intent.getStringExtra(EXTRA_FILENAME);
                   savePlaylist(currentPlaylist, filename);
    		   }
    		   else if (ACTION_CANCEL.equals(action)) {
                   // Not implemented because cancellation is handled by the on startCommand method.
    		   }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	   // Runs on the main thread before the intent is queued, so a cancel takes effect while an
	   // earlier intent is still being handled on the worker.
	   String action;

	   if (intent != null){
		   action = intent.getAction();
		   if (ACTION_CANCEL.equals(action)) {
               cancelled = true;

               if (playlistStorage  != null){
                   playlistStorage.state = TaskState.CANCELLED;
               }

			   if (playlistExpander != null){
				   playlistExpander.cancel();
			   }
               
			   // Stops the service, which leads to onDestroy; the cancel intent is still handed to
			   // super below.
			   this.stopSelf();
		   }
	   }
	   // super queues the intent for onHandleIntent and returns the IntentService default start
	   // mode.
	   return super.onStartCommand(intent, flags, startId);
   }

}
