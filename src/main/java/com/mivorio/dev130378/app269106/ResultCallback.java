package com.mivorio.dev130378.app269106;

/**
 * Fills the track info fields from a loaded result and shows the info dialog.
 */
final class ResultCallback implements TrackInfoCallback2 {
    final Radio52972 radio;
    final AudioItem item;

    ResultCallback(Radio52972 radio52972, AudioItem audioItem) {
        this.radio = radio52972;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        Radio52972.resetTrackDisplay(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result leaves artist, album and year empty instead of keeping old values.
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // Title and description always come from the item, not from the loaded info.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio52972.prepareDialog(this.radio);
        this.radio.showingTrackInfo = true;
        Radio52972.setLoadingState(this.radio);
        this.radio.showDialog(2);
    }
}
