package com.mivorio.dev130378.app269106;

/**
 * Tags read from an audio file. Missing tags are null.
 */
public final class TrackInfo {
    /**
     * Every tag is null here. A successful read with no tags has the same fields, so only == tells
     * a failed read apart.
     */
    private static final TrackInfo EMPTY = new TrackInfo(null, null, null, null, null, null);

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    /**
     * Kept as the raw text the retriever returns for the duration key.
     */
    private final String duration;
    private final String genre;

    /**
     * Package-private, so instances come from TrackInfoBuilder or empty().
     */
    TrackInfo(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    /**
     * The result of a failed read; a singleton, so callers may compare with ==.
     */
    public static TrackInfo empty() {
        return EMPTY;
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

    public String getGenre() {
        return genre;
    }
}
