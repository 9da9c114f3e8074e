/*
 * Each setter stores one tag and returns the builder for chaining. build passes all six values to
 * the TrackInfo constructor in its order, with null for any tag not set.
 */
package com.mivorio.dev130378.app269106;

/**
 * Collects the tags of a track into a TrackInfo.
 */
public final class TrackInfoBuilder {
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    public TrackInfoBuilder title(String title) {
        this.title = title;
        return this;
    }

    public TrackInfoBuilder artist(String artist) {
        this.artist = artist;
        return this;
    }

    public TrackInfoBuilder album(String album) {
        this.album = album;
        return this;
    }

    public TrackInfoBuilder year(String year) {
        this.year = year;
        return this;
    }

    public TrackInfoBuilder duration(String duration) {
        this.duration = duration;
        return this;
    }

    public TrackInfoBuilder genre(String genre) {
        this.genre = genre;
        return this;
    }

    /**
     * Fields are not reset, so a reused builder carries earlier tags into the next TrackInfo.
     */
    public TrackInfo build() {
        return new TrackInfo(title, artist, album, year, duration, genre);
    }
}
