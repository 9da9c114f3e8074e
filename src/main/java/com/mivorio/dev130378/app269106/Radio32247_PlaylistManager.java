/*
 * Runs playlist load, expand and save requests one at a time on the worker thread of an
 * IntentService, dispatching on the intent action in onHandleIntent. Results go out as broadcasts,
 * and each step's status is written both to a field and to SharedPreferences, so other components
 * can poll it through the static readers without binding. The playlist in use lives in a static
 * field that LOAD and EXPAND replace and SAVE writes out. CANCEL is handled earlier, in
 * onStartCommand on the main thread, so it can flag and cancel work that is already running.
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

public class Radio32247_PlaylistManager extends IntentService {
		
	/**
	 * Static, so it outlives any one service instance and is shared by the LOAD, EXPAND and SAVE
	 * branches and by callers of the static accessors.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because the worker thread writes it while onDestroy and broadcastError read it;
	 * broadcastError sends this value as the STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent; nothing here clears it, so it stays true for the rest of this
	 * instance's life.
	 */
	private volatile boolean cancelRequested;
	/**
	 * Holds whichever store the latest load or save created, so CANCEL and onDestroy can mark that
	 * one cancelled.
	 */
	private volatile PlaylistStore storage;
	private volatile PlaylistExpander expander;

	public Radio32247_PlaylistManager() {
		super("Radio32247_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Yields UNKNOWN when the key is absent; otherwise the stored enum name is turned back into a
	 * constant, and valueOf throws if that name is not a constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev130378.app269106.Radio32247.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * The field is set before the preferences, and commit() writes synchronously, so a status
	 * polled after this returns already shows the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app269106.Radio32247.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("STATUS", status.name());
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Callers must call setStatus first, because the STATUS extra is read from the field; filename
	 * and id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev130378.app269106.Radio32247.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Returns a playlist only when the saved copy is young enough; on a cancelled or failed load
	 * with no exception the status is left as the caller set it and null is returned.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMs) {
		Playlist playlist = null;

		storage = new PlaylistStore();
		if (storage != null) {
			try {
				// The time is taken before loading, so a slow read does not add to the measured
				// age.
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				if (!storage.isCancelled() && !storage.isFailed()) {
					// E.g. maxAgeMs 86400000 and a copy saved 3600000 ms before now gives diff
					// 3600000, so FRESH; a copy saved two days ago, or with a timestamp after now
					// (negative diff), is STALE.
					long diff = now - storage.timestamp;
					// A non-positive max age accepts any saved playlist
					if (maxAgeMs <= 0L || (diff >= 0L && diff <= maxAgeMs)) {
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH); 
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException fnfe) {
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
	 * Null playlist, null filename or empty filename fail at once with ERROR_SAVING and no store
	 * is made.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		// Replaces the field so a CANCEL during the write reaches this store rather than an older
		// one.
		storage = new PlaylistStore(playlist);
		if (storage != null) {
			try {
				storage.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.mivorio.dev130378.app269106.Radio32247.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcastIntent);
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	static void setCurrentPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store still pending or running is left alone while SAVING, so a save in progress is
		// not cancelled by teardown.
		if (status != PlaylistStatus.SAVING) {
			if (storage != null && (storage.isPending() || storage.isRunning())) {
				storage.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev130378.app269106.Radio32247.PlaylistManager.action.CANCEL".equals(action)) {
				cancelRequested = true;
				if (storage != null) {
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
	    return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		
		final String action = intent.getAction();

		if ("com.mivorio.dev130378.app269106.Radio32247.PlaylistManager.action.LOAD".equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME");
			// Defaults to 86400000 ms, one day, when the extra is absent.
			final long maxAgeMs = intent.getLongExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

			if (filename != null && !"".equals(filename)) {
				Playlist playlist = loadPlaylist(filename, maxAgeMs);
				// The expander check also sees one left from an earlier EXPAND on this instance,
				// since the field is not cleared between intents.
				if (cancelRequested || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (playlist != null) {
					// Notify the UI
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev130378.app269106.Radio32247.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before the broadcast so a receiver calling getCurrentPlaylist gets
						// the loaded playlist.
						setCurrentPlaylist(playlist);
						broadcastIntent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
				}
				else {
					// Notify the UI
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev130378.app269106.Radio32247.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries why nothing loaded: STALE, NOT_FOUND, ERROR_LOADING, or still
					// LOADING when the store failed without an exception.
					broadcastIntent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.STATUS", status.name());
					broadcastIntent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
		}
		else if ("com.mivorio.dev130378.app269106.Radio32247.PlaylistManager.action.EXPAND".equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist current = getCurrentPlaylist();
			if (current != null) {
				// Captured now so error broadcasts still name the source playlist.
				String playlistId = current.getId();
				// An absent resource id extra stays 0.
				int filesResId = intent.getIntExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResId = intent.getIntExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsResId = intent.getIntExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResId = intent.getIntExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				final String filename = intent.getStringExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME");
				// True only when the filename is not empty and the SAVE_AFTER_EXPANDING extra is
				// set; a null filename passes the empty test and is then rejected by savePlaylist.
				final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) ? true : false;

				Playlist playlist = null;
				// On this path playlist stays null, so unless an older expander is cancelled the
				// later null check also sets ERROR_EXPANDING and sends a second error broadcast.
				if (cancelRequested) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, current.getId());
				}
				else {
					Resources resources = getResources();
					if (resources != null) {
						expander = new PlaylistExpander(current.getId(), current.getName());
						if (expander != null) {
							final String[] files = resources.getStringArray(filesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] types = resources.getStringArray(trackTypesResId);
							// The new playlist copies the folder, the repeat and play order modes
							// and the owner of the current one.
							playlist = expander.setName(current.getFolder())
								.setRepeatMode(current.getRepeatMode())
								.setPlayOrder(current.getPlayOrder())
								.setOwner(current.getOwner())
								.addTracks(files, titles, descriptions, types).build();
						}
					}
				}
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// Notify the UI
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev130378.app269106.Radio32247.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaced before broadcasting and before any save, so receivers and the
						// save both see the expanded playlist.
						setCurrentPlaylist(playlist);
						broadcastIntent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
						sendBroadcast(broadcastIntent);
					}
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
		}
		else if ("com.mivorio.dev130378.app269106.Radio32247.PlaylistManager.action.SAVE".equals(action)) {
			// savePlaylist sets SAVING again or ERROR_SAVING, so this first write only marks the
			// request as started.
			setStatus(PlaylistStatus.SAVING);
			final String filename = intent.getStringExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME");
			savePlaylist(getCurrentPlaylist(), filename);
		}
	}

}
