/*
 * Receives a track tag lookup result, fills the radio screen's track info fields from it, closes
 * the loading dialog and opens the track info dialog. A null TrackInfo leaves artist, album and
 * year blank, and the shoutcast field is always blank. The pending item and task references are
 * cleared before the dialog is shown.
 */
package com.mivorio.dev130378.app269106;

final class ResultCallback implements TrackTagsCallback {
    final Radio52972 radio;
    final AudioItem item;

    ResultCallback(Radio52972 radio52972, AudioItem audioItem) {
        this.radio = radio52972;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.radio.removeDialog(Radio52972.ID_DIALOG_GETTING_TRACK_INFO);
        this.radio.pendingTrackItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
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
        this.radio.trackInfoTask = null;
        this.radio.showDialog(Radio52972.ID_DIALOG_TRACK_INFO);
    }
}
