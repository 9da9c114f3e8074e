package com.mivorio.dev130378.app269106;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: an asset file, a remote file or a live stream.
 */
public final class AudioItem implements Parcelable {
    /**
     * All fields are final, so one shared instance serves every empty() call.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", AudioType.STREAM);

    private final String uri;
    private final String title;
    private final String description;
    private final AudioType type;
    private final String artist;
    private final String album;
    private final String year;

    public AudioItem(String uri, String title, String description, AudioType type) {
        this(uri, title, description, type, "", "", "");
    }

    AudioItem(String uri, String title, String description, AudioType type, String artist, String album, String year) {
        // Every null becomes an empty string, and a null type becomes STREAM. The getters
        // therefore never return null, and isSameItem can call equals without a check.
        this.uri = uri != null ? uri : "";
        this.title = title != null ? title : "";
        this.description = description != null ? description : "";
        this.type = type != null ? type : AudioType.STREAM;
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.year = year != null ? year : "";
    }

    public static AudioItem empty() {
        return EMPTY;
    }

    /**
     * The asset file name (inside the playlist's folder) or the URL; identifies the item.
     */
    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public AudioType getSource() {
        return type;
    }

    public boolean isAsset() {
        return type == AudioType.ASSET;
    }

    /**
     * Only remote files can be downloaded into the cache; streams never end.
     */
    public boolean isCacheable() {
        return type == AudioType.FILE;
    }

    /**
     * Whether shared text carries the item's address: bundled assets have none worth sharing.
     */
    public boolean showsUri() {
        return !isAsset();
    }

    public boolean isSameItem(AudioItem other) {
        // Identity is URI plus type only, so title, description and tags may differ. The same URI
        // string as an asset and as a file counts as two items.
        return other != null && uri.equals(other.uri) && type == other.type;
    }

    /**
     * Null-safe: two nulls are the same track, a null and an item are not.
     */
    public static boolean isSameItem(AudioItem a, AudioItem b) {
        return a == null ? b == null : a.isSameItem(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        // The type is written by name and read back with valueOf, so both sides must know the same
        // constant names.
        dest.writeString(type.name());
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads happen in write order. The
            // constructor turns any null string back into an empty one.
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    AudioType.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
