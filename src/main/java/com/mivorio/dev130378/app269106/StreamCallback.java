/*
 * Fills Radio52970's track info fields from a file's tags and opens the track info dialog. The
 * item supplies the title and description, and the tags supply the artist, album and year.
 */
package com.mivorio.dev130378.app269106;

/**
 * Receives the tags of a file track (MetadataTask, StreamLoadTask) and shows them in the track
 * info dialog.
 */
final class StreamCallback implements TrackTagsCallback {

    final Radio52970 radio;

    final AudioItem item;

    StreamCallback(Radio52970 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Closes the progress dialog and clears the pending item and task before the result is
        // shown.
        radio.removeDialog(Radio52970.DIALOG_GETTING_TRACK_INFO);
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // A file has no Shoutcast status, so that line stays blank.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(Radio52970.DIALOG_TRACK_INFO);
    }

}
