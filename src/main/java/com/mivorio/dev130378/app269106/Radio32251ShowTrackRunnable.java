/*
 * Swaps the getting-track-info dialog for the track information dialog, filled only from the item.
 * Title and description come from the item, while artist, album, year and the shoutcast field are
 * set to empty strings. Views are refreshed and showingTrackInfo is set before showDialog is
 * called.
 */
package com.mivorio.dev130378.app269106;

/**
 * Runnable that pops up the track information window with only the item's own details.
 */
final class Radio32251ShowTrackRunnable implements Runnable {
    
    final Radio32251 radio;
    
    final AudioItem item;
    
    Radio32251ShowTrackRunnable(Radio32251 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(Radio32251.DIALOG_GETTING_TRACK_INFO);
        radio.hideRefreshProgress();
        // clearTrackInfo runs before the fields are assigned, so it cannot wipe the new values.
        radio.clearTrackInfo();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.updateTrackInfoViews();
        radio.showingTrackInfo = true;
        radio.showDialog(Radio32251.DIALOG_TRACK_INFO);
    }
    
}
