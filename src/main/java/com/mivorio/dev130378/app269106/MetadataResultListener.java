/*
 * Takes the tags read for one of Radio52971's files and fills its track info fields, blanking
 * artist, album and year when none came back. It then removes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev130378.app269106;

/**
 * Fills Radio52971's track info fields from a file's tags and shows the info dialog.
 */
final class MetadataResultListener implements TrackTagsCallback {
    final Radio52971 radio;
    final AudioItem item;

    MetadataResultListener(Radio52971 radio52971, AudioItem audioItem) {
        this.radio = radio52971;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before any field is set, so it is gone before dialog 2 appears.
        this.radio.removeDialog(3);
        this.radio.pendingTrackInfoItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result means no tags came back; the fields are blanked so nothing from an earlier
        // track shows.
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        // The load task is released only once every field is set, just before the dialog is shown.
        this.radio.trackInfoLoadTask = null;
        this.radio.showDialog(2);
    }
}
