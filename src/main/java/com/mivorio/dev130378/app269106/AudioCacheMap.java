/*
 * Keeps cache entries keyed by URI string, each a CacheItem with file path, downloaded flag,
 * progress and state, and moves them between three forms: the in-memory map the setters fill, a
 * Parcel (count, then URI and item pairs) and a stream format read by read and written by write.
 * Every setter creates the entry on first use, so setting anything on an unknown URI adds it. Map
 * access synchronizes on the instance, while status callbacks from setStatus and setProgressStatus
 * run after the lock is released.
 */
package com.mivorio.dev130378.app269106;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache: entries by URI, kept in memory by AudioCacheService, handed to the saver and
 * back from the loader as a parcel, and stored in the cache file.
 */
public class AudioCacheMap implements CacheStore, Parcelable {

	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * Keys are the URI strings exactly as given, so two spellings of one address are two entries.
	 */
	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;

	public AudioCacheMap() {
	}

	/**
	 * Layout mirrors writeToParcel: an int count, then for each entry the URI string followed by
	 * the CacheItem's own parcel data.
	 */
	private AudioCacheMap(Parcel in) {
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			String uri = in.readString();
			items.put(uri, CacheItem.CREATOR.createFromParcel(in));
		}
	}

	/**
	 * Reads a map written by {@link #write}.
	 */
	static AudioCacheMap read(DataInputStream in) throws IOException {
		AudioCacheMap map = new AudioCacheMap();
		// Field order must match write exactly: count, then per entry URI, file path, downloaded
		// flag, progress and state name; data in any other order is misread.
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			String uri = in.readUTF();
			CacheItem item = new CacheItem();
			item.filePath = in.readUTF();
			item.downloaded = in.readBoolean();
			item.progress = in.readInt();
			// valueOf throws IllegalArgumentException for a name that is not a CacheState, so
			// callers must handle that as well as IOException.
			item.state = CacheState.valueOf(in.readUTF());
			map.items.put(uri, item);
		}
		return map;
	}

	/**
	 * Synchronized so the count written first matches the entries that follow while other threads
	 * call the setters.
	 */
	synchronized void write(DataOutputStream out) throws IOException {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeUTF(item.filePath);
			out.writeBoolean(item.downloaded);
			out.writeInt(item.progress);
			out.writeUTF(item.state.name());
		}
	}

	/**
	 * Get-or-create, called only from inside the lock; a new CacheItem keeps whatever defaults its
	 * constructor gives.
	 */
	private CacheItem entry(String uri) {
		CacheItem item = items.get(uri);
		if (item == null) {
			item = new CacheItem();
			items.put(uri, item);
		}
		return item;
	}

	private void notifyStatus(String uri, CacheState status) {
		// Read once into a local so a setListener(null) between the check and the call cannot
		// leave a null to call.
		CacheListener l = listener;
		if (l != null) {
			l.onStatusChanged(uri, status);
		}
	}

	// CacheStore implementation

	@Override
	public synchronized CacheItem getItem(String uri) {
		CacheItem item = items.get(uri);
		// An unknown URI gets CacheItem.empty() instead of null and is not added to the map.
		return (item != null) ? item : CacheItem.empty();
	}

	@Override
	public synchronized boolean contains(String uri) {
		return items.containsKey(uri);
	}

	@Override
	public synchronized boolean isCached(String uri) {
		CacheItem item = items.get(uri);
		// An entry that exists but is not yet downloaded counts as not cached.
		return item != null && item.downloaded;
	}

	@Override
	public String generateFilePath(String uri) {
		return getCacheDirPath() + "/" + getCacheName(uri);
	}

	/**
	 * A file name unique to the URI that keeps the name (and so the extension) of its last
	 * path segment.
	 */
	@Override
	public String getCacheName(String uri) {
		String name = Uri.parse(uri).getLastPathSegment();
		if (name == null) {
			name = "";
		}
		return Integer.toHexString(uri.hashCode()) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	@Override
	public synchronized String getFilePath(String uri) {
		CacheItem item = items.get(uri);
		return (item != null) ? item.filePath : "";
	}

	@Override
	public String getCacheDirPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Android/data/com.mivorio.dev130378.app269106/cache/audio";
	}

	@Override
	public synchronized CacheState getStatus(String uri) {
		CacheItem item = items.get(uri);
		return (item != null) ? item.state : CacheState.NONE;
	}

	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized void setProgress(String uri, int progress) {
		entry(uri).progress = progress;
	}

	@Override
	public void setProgressStatus(String uri, int progress, CacheState status) {
		// Both fields change under one lock, then the listener is told outside it, so the callback
		// does not run while this map's monitor is held.
		synchronized (this) {
			CacheItem item = entry(uri);
			item.progress = progress;
			item.state = status;
		}
		notifyStatus(uri, status);
	}

	@Override
	public void setStatus(String uri, CacheState status) {
		synchronized (this) {
			entry(uri).state = status;
		}
		notifyStatus(uri, status);
	}

	@Override
	public synchronized void setFilePath(String uri, String filePath) {
		entry(uri).filePath = filePath;
	}

	@Override
	public synchronized void setDownloaded(String uri, boolean downloaded) {
		entry(uri).downloaded = downloaded;
	}

	// Parcelable implementation

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			dest.writeString(entry.getKey());
			entry.getValue().writeToParcel(dest, flags);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			return new AudioCacheMap(in);
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
