package com.mivorio.dev130378.app269106;

/**
 * Listener class for receiving callbacks when information for
 * a remote stream is retrieved from the server.
 */
final class TrackInfoListener implements TrackTagsCallback {

    final Radio32251 radio;
    
    final AudioItem item;

    /**
     * Standard ctor.
     * @param radio Parent Radio activity
     * @param item AudioItem generating this request
     */
    TrackInfoListener(Radio32251 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Called when the track information has been loaded.
     * @param info Track information retrieved from server
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Removes dialog 3 before the info dialog is shown.
        radio.removeDialog(Radio32251.DIALOG_GETTING_TRACK_INFO);
        radio.hideRefreshProgress();
        radio.trackInfoTitle = item.getTitle();
        // A null info clears artist, album and year to empty strings, so values from an earlier
        // track are never shown.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
            
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.updateTrackInfoViews();
        // The flag is set before showDialog, so that code run when the dialog is built already
        // sees the info dialog as showing.
        radio.showingTrackInfo = true;
        radio.clearTrackInfo();
        radio.showDialog(Radio32251.DIALOG_TRACK_INFO);
    }
    
}
