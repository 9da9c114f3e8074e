package com.mivorio.dev130378.app269106;

/**
 * Shows the tags read from one of Radio32247's files: closes the wait dialog, fills the track info
 * fields and shows the info dialog.
 */
final class InfoLoadListener implements TrackTagsCallback {

    final Radio32247 radio;
    final AudioItem item;

    InfoLoadListener(final Radio32247 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(final TrackInfo info) {
        radio.removeDialog(Radio32247.WAIT_DIALOG);
        radio.pendingInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year so the previous track's values do not show.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // A file has no Shoutcast status, so that field is always blank here.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Each new info dialog opens scrolled to the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.infoLoadTask = null;
        radio.showDialog(Radio32247.INFO_DIALOG);
    }
}
