/*
 * Owns the in-memory audio cache map and coordinates three services: AudioCacheSaver and
 * AudioCacheLoader persist and restore the map, and FileDownloader fetches audio files into the
 * cache directory. Commands arrive as start intents or direct calls, update per-URI state in the
 * map and launch a helper. The helper's result broadcasts reach the three receivers registered in
 * onCreate, which update the shared fields below and re-announce most outcomes as AudioCache
 * broadcasts. The loading, saving and pending fields sequence a cache switch: the current file is
 * saved first and the pending one is loaded once that save ends.
 */
package com.mivorio.dev130378.app269106;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {
	
	// Fields
	
	private final Handler handler = new Handler();
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	/**
	 * Stored by setListener only; the map's own listener is the CacheChangeListener attached in
	 * onCreate and after each load.
	 */
	CacheListener listener;
	boolean loading;
	boolean saving;
	/**
	 * Name of the file the loader is working on; the loader receiver accepts only results carrying
	 * this name, and it is empty when idle.
	 */
	String loadingFile;
	/**
	 * Same for the saver; startSaver refuses a second save of the file named here.
	 */
	String savingFile;
	/**
	 * File the current map came from; empty until the first load succeeds, which makes switchCache
	 * load directly instead of saving first.
	 */
	String loadedFile = "";
	/**
	 * File to load once the running save ends; empty means no switch is waiting.
	 */
	String pendingFile = "";
	/**
	 * Replaced on each accepted LOADED result and set to null in onDestroy, so code here checks it
	 * for null first.
	 */
	CacheStore cache = new AudioCacheMap();
	
	// Helper Methods
	
	private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// Android 13 added the export flag; RECEIVER_NOT_EXPORTED keeps other apps' broadcasts
		// from reaching these receivers, and older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	private void startSaver(String file) {
		// Skipped for an empty name, a missing cache, or a save of the same file already running.
		// The map is cast to AudioCacheMap to go out as a parcelable extra, so any other
		// CacheStore here would throw.
		if (file != null && file.length() > 0 && cache != null && !file.equals(savingFile)) {
			Intent intent = new Intent(this, AudioCacheSaver.class);
			intent.putExtra("com.mivorio.dev130378.app269106.extra.AUDIO_CACHE", (AudioCacheMap)cache);
			intent.putExtra("com.mivorio.dev130378.app269106.extra.FILENAME", file);
			// State is set before the saver starts so its result can be matched by name.
			saving = true;
			savingFile = file;
			startService(intent);
		}
	}
	
	final void startLoad(String file) {
		if (file != null && file.length() > 0 && cache != null && !file.equals(loadingFile)) {
			Intent intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra("com.mivorio.dev130378.app269106.extra.FILENAME", file);
			loading = true;
			loadingFile = file;
			startService(intent);
			// A load of the pending file fulfils that switch, so the request is cleared.
			if (file.equals(pendingFile)) {
				pendingFile = "";
			}
		}
	}
	
	/**
	 * Each broadcast helper sends an AudioCache.broadcast action in the default category; a
	 * receiver's filter must list CATEGORY_DEFAULT, because every category on an intent has to
	 * appear in the filter.
	 */
	final void broadcastSaved(String file) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev130378.app269106.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev130378.app269106.extra.FILENAME", file);
		sendBroadcast(intent);
	}
	
	final void broadcastLoaded(String file) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev130378.app269106.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev130378.app269106.extra.FILENAME", file);
		sendBroadcast(intent);
	}
	
	final void broadcastCancelled(String file) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev130378.app269106.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev130378.app269106.extra.FILENAME", file);
		sendBroadcast(intent);
	}
	
	final void broadcastErrorFile(String file) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev130378.app269106.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev130378.app269106.extra.FILE", file);
		sendBroadcast(intent);
	}
	
	final void broadcastCacheChange(String file, CacheState status) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev130378.app269106.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev130378.app269106.extra.STATUS", status.name());
		intent.putExtra("com.mivorio.dev130378.app269106.extra.FILE", file);
		sendBroadcast(intent);
	}
	
	final void broadcastDownloading(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev130378.app269106.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev130378.app269106.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}
	
	/**
	 * Same ERROR action with an empty FILE, used when no detail is known.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev130378.app269106.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev130378.app269106.extra.FILE", "");
		sendBroadcast(intent);
	}
	
	final void broadcastErrorMessage(String file, String msg) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev130378.app269106.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev130378.app269106.extra.ERROR_MESSAGE", msg);
		intent.putExtra("com.mivorio.dev130378.app269106.extra.FILE", file);
		sendBroadcast(intent);
	}
	
	final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev130378.app269106.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev130378.app269106.extra.TO_PATH", toPath);
		intent.putExtra("com.mivorio.dev130378.app269106.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}
	
	final void broadcastDeleted(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev130378.app269106.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev130378.app269106.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}
	
	// Service Methods

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public void onCreate() {
		
		// The field initialiser already made a map; this replaces a null or the shared EMPTY map.
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		
        cache.setListener(new CacheChangeListener(this));

        // Each receiver is registered only if absent; the filters add CATEGORY_DEFAULT so
        // broadcasts carrying that category still match.
        if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app269106.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev130378.app269106.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev130378.app269106.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev130378.app269106.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerLocalReceiver(downloaderReceiver, filter);
			}
		}
		
		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app269106.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.mivorio.dev130378.app269106.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev130378.app269106.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerLocalReceiver(saverReceiver, filter);
				// A fresh receiver has no run to match, so the name fields start empty rather than
				// null.
				saving = false;
				savingFile = "";
			}
		}
		
		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app269106.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.mivorio.dev130378.app269106.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev130378.app269106.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerLocalReceiver(loaderReceiver, filter);
				loading = false;
				loadingFile = "";
			}
		}
	}

	@Override
	public void onDestroy() {
		// Receivers are removed before the final save, so this instance never sees that save's
		// result.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		// Persists the map under the file it came from; savingFile was just emptied, so this runs
		// even if a save of that file was in flight, and it is skipped when nothing was loaded. It
		// must precede nulling cache, since startSaver needs the map.
		startSaver(loadedFile);
		if (cache != null) {
            cache.setListener(null);
		}
		cache = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		String action = intent.getAction();
		
		if (action.equals("com.mivorio.dev130378.app269106.AudioCache.action.START")) {
			
			// START only brings the service up; START_NOT_STICKY keeps the system from restarting
			// it after a kill unless start intents are pending.
			return Service.START_NOT_STICKY;
			
		} else if (action.equals("com.mivorio.dev130378.app269106.AudioCache.action.SAVE_CACHE")) {
			
			String file = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.FILENAME");
			// A missing or empty FILENAME falls back to the default cache file name.
			if (file == null || file.length() == 0) {
				file = "com.mivorio.dev130378.app269106_cache.dat";
			}
			startSaver(file);
			
		} else if (action.equals("com.mivorio.dev130378.app269106.AudioCache.action.LOAD_CACHE")) {
			
			String file = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.FILENAME");
			if (file == null || file.length() == 0) {
				file = "com.mivorio.dev130378.app269106_cache.dat";
			}
			startLoad(file);
			
		} else if (action.equals("com.mivorio.dev130378.app269106.AudioCache.action.SET_ITEM")) {
			
			// Nothing to do for this action
			
		} else if (action.equals("com.mivorio.dev130378.app269106.AudioCache.action.DOWNLOAD")) {
			
			String fromUri = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.mivorio.dev130378.app269106.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.mivorio.dev130378.app269106.extra.AUTOPLAY", false);
			download(fromUri, overwrite, autoplay);
			
		} else if (action.equals("com.mivorio.dev130378.app269106.AudioCache.action.DELETE")) {
			
			String fromUri = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.FROM_URI");
			deleteItem(fromUri);
			
		}
		
		return Service.START_NOT_STICKY;
	}
	
	// Public Methods
	
	public final void switchCache(String file) {
		if (file != null && file.length() > 0) {
			// If current cache hasn't been created yet load new cache immediately
			if (loadedFile == null || loadedFile.length() == 0) {
				startLoad(file);
			}
			// Else if new file is different, start saver
			else if (!file.equals(loadedFile)) {
				// Example: loadedFile "a.dat", switchCache("b.dat") records "b.dat" and saves
				// "a.dat"; the saver receiver loads "b.dat" when that save ends. If a save of
				// "a.dat" is already running, startSaver does nothing and that run's result
				// triggers the load.
				pendingFile = file;
				startSaver(loadedFile);
			}
			// Else if new file is the same cancel any pending switch and return
			else {
				pendingFile = "";
			}
		}
	}

	/**
	 * Returns true when the file was already cached or a download was started; false for a missing
	 * cache, an empty URI or unwritable storage.
	 */
	public final boolean download(String fromUri, boolean overwrite, boolean autoplay) {
		boolean ret = false;
		
		if (cache != null && fromUri != null && fromUri.length() > 0) {
	        
		    // A cached entry is reused only while its file exists; otherwise the code falls
		    // through and downloads again.
		    if (!overwrite && cache.isCached(fromUri)) {
		        String filepath = cache.getFilePath(fromUri);
		        File file = new File(filepath);
		        if (file.exists()) {
		            cache.setStatus(fromUri, CacheState.READY);
		            
		            Intent intent = new Intent();
		            intent.setAction("com.mivorio.dev130378.app269106.AudioCache.broadcast.ALREADY_IN_CACHE");
		            intent.addCategory(Intent.CATEGORY_DEFAULT);
		            intent.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", fromUri);
		            intent.putExtra("com.mivorio.dev130378.app269106.extra.TO_PATH", filepath);
		            intent.putExtra("com.mivorio.dev130378.app269106.extra.AUTOPLAY", autoplay);
		            sendBroadcast(intent);
		            
		            ret = true;
		            return ret;
		        }
		    }
		    
			boolean okToDownload = Settings.isStorageWritable();
			
			if (okToDownload) {
				
				// QUEUED holds until the downloader reports DOWNLOADING; cancelDownload leaves
				// queued items alone.
				cache.setStatus(fromUri, CacheState.QUEUED);
				
				File dirs = new File(cache.getCacheDirPath());
				dirs.mkdirs();
				String toPath = cache.generateFilePath(fromUri);
				// The generated path is stored on the entry and read back for the intent, so the
				// downloader writes where the cache expects the file.
				cache.setFilePath(fromUri, toPath);

				Intent intent = new Intent(this, FileDownloader.class);
				intent.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", fromUri);
				intent.putExtra("com.mivorio.dev130378.app269106.extra.TO_PATH", cache.getFilePath(fromUri));
				intent.putExtra("com.mivorio.dev130378.app269106.extra.ACCEPT_HEADER", "audio/*");
				intent.putExtra("com.mivorio.dev130378.app269106.extra.AUTOPLAY", autoplay);
				// The downloader is always told not to overwrite; the overwrite argument only
				// decides whether the cached copy above is reused.
				intent.putExtra("com.mivorio.dev130378.app269106.extra.OVERWRITE", false);
				ArrayList<String> unacceptable = new ArrayList<String>();
				unacceptable.add("text/html");
				intent.putStringArrayListExtra("com.mivorio.dev130378.app269106.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
				startService(intent);
								
				ret = true;				
			}
		}
		
		return ret;
	}
	
	public final void cancelDownload(String fromUri) {
		if (cache != null && fromUri != null && fromUri.length() > 0) {
			CacheState status = cache.getStatus(fromUri);
			// Only a DOWNLOADING item gets a cancel request; QUEUED or any other state is left
			// unchanged.
			if (status != CacheState.QUEUED) {
				if (status == CacheState.DOWNLOADING) {
		            // The cancel goes to FileDownloader as an explicit intent; its later CANCELLED
		            // broadcast sets the status through the downloader receiver.
		            Intent intent = new Intent("com.mivorio.dev130378.app269106.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
		            intent.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", fromUri);
		            startService(intent);
				}
			}
		}
	}
	
	/**
	 * Returns true once a cached item is found, before any deletion finishes; false means no
	 * cache, an empty URI, unwritable storage or an uncached item.
	 */
	public final boolean deleteItem(String uri) {
		boolean ret = false;
		
		if (cache != null && uri != null && uri.length() > 0) {
			boolean okToDelete = Settings.isStorageWritable();
			if (okToDelete) {
				if (cache.isCached(uri)) {
					ret = true;
					String filepath = cache.getFilePath(uri);
					if (filepath != null && filepath.length() > 0) {
						File file = new File(filepath);
						if (file.exists()) {
							// FileDeleteTask removes the file, and PostDeleteAction is given the
							// service, URI and path.
							FileDeleteTask task = new FileDeleteTask(new PostDeleteAction(this, uri, filepath));
							task.execute(filepath);
						} else {
							// The file is already gone, so only the entry is reset: not downloaded
							// and READY.
							cache.setDownloaded(uri, false);
							cache.setStatus(uri, CacheState.READY);
						}
					}
				}
			}
		}
		
		return ret;
	}
	
	// CacheStore implementation

	@Override
	public final CacheItem getItem(String uri) {
		// Each CacheStore method delegates to the current map; once onDestroy has nulled it,
		// getters return an empty item, false, an empty string or NONE, and setters do nothing.
		return (cache != null) ? cache.getItem(uri) : CacheItem.empty();
	}

	@Override
	public final boolean contains(String uri) {
		return (cache != null) ? cache.contains(uri) : false;
	}

	@Override
	public final boolean isCached(String uri) {
		return (cache != null) ? cache.isCached(uri) : false;
	}

	@Override
	public final String generateFilePath(String uri) {
		return (cache != null) ? cache.generateFilePath(uri) : "";
	}

	@Override
	public final String getCacheName(String uri) {
		return (cache != null) ? cache.getCacheName(uri) : "";
	}

	@Override
	public final String getFilePath(String uri) {
		return (cache != null) ? cache.getFilePath(uri) : "";
	}

	@Override
	public final String getCacheDirPath() {
		return (cache != null) ? cache.getCacheDirPath() : "";
	}

	@Override
	public final CacheState getStatus(String uri) {
		return (cache != null) ? cache.getStatus(uri) : CacheState.NONE;
	}

	@Override
	public final void setListener(CacheListener listener) {
        // Kept on the service rather than passed to the map, so the map keeps its
        // CacheChangeListener.
        this.listener = listener;
	}

	@Override
	public final void setProgress(String uri, int progress) {
		if (cache != null) {
			cache.setProgress(uri, progress);
		}
	}

	@Override
	public final void setProgressStatus(String uri, int progress, CacheState status) {
		if (cache != null) {
			cache.setProgressStatus(uri, progress, status);
		}
	}

	@Override
	public final void setStatus(String uri, CacheState status) {
		if (cache != null) {
			cache.setStatus(uri, status);
		}
	}

	@Override
	public final void setFilePath(String uri, String filePath) {
		if (cache != null) {
			cache.setFilePath(uri, filePath);
		}
	}

	@Override
	public final void setDownloaded(String uri, boolean downloaded) {
		if (cache != null) {
			cache.setDownloaded(uri, downloaded);
		}
	}


}
