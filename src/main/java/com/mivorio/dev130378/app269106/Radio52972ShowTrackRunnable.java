/*
 * Closes the loading dialog and opens the track info dialog for an item, using only its title and
 * description and blanking the artist, album, year and shoutcast fields. It first clears the
 * pending lookup state. It also resets the saved scroll offset to 0, so the dialog starts at the
 * top.
 */
package com.mivorio.dev130378.app269106;

final class Radio52972ShowTrackRunnable implements Runnable {
    final Radio52972 radio;
    final AudioItem item;

    Radio52972ShowTrackRunnable(Radio52972 radio52972, AudioItem audioItem) {
        this.radio = radio52972;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(Radio52972.ID_DIALOG_GETTING_TRACK_INFO);
        this.radio.pendingTrackItem = null;
        this.radio.trackInfoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(Radio52972.ID_DIALOG_TRACK_INFO);
    }
}
