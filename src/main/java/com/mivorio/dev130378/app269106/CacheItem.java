package com.mivorio.dev130378.app269106;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the audio cache map.
 */
public final class CacheItem implements Parcelable {
	String filePath = "";
	boolean downloaded;
	int progress;
	CacheState state = CacheState.NONE;

	CacheItem() {
	}

	/**
	 * Reads fields in the order writeToParcel writes them: path, downloaded as 0 or 1, progress,
	 * state name.
	 */
	private CacheItem(Parcel in) {
		filePath = in.readString();
		downloaded = in.readInt() != 0;
		progress = in.readInt();
		// valueOf throws on a name that is no longer a CacheState constant.
		state = CacheState.valueOf(in.readString());
	}

	public static CacheItem empty() {
		return new CacheItem();
	}

	public CacheState getState() {
		return state;
	}

	/**
	 * True once the file has been downloaded into the cache.
	 */
	public boolean isCached() {
		return downloaded;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(filePath);
		// Booleans travel as 1 for true and 0 for false.
		dest.writeInt(downloaded ? 1 : 0);
		dest.writeInt(progress);
		dest.writeString(state.name());
	}

	public static final Parcelable.Creator<CacheItem> CREATOR = new Parcelable.Creator<CacheItem>() {
		@Override
		public CacheItem createFromParcel(Parcel in) {
			return new CacheItem(in);
		}

		@Override
		public CacheItem[] newArray(int size) {
			return new CacheItem[size];
		}
	};
}
