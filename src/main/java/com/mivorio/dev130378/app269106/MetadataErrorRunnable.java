package com.mivorio.dev130378.app269106;

/**
 * Shows the track info dialog with the item's own title and description when its tags cannot be
 * read.
 */
final class MetadataErrorRunnable implements Runnable {

    final Radio52970 radio;

    final AudioItem item;

    MetadataErrorRunnable(Radio52970 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        // The loading dialog is removed first so it is not left behind the info dialog.
        radio.removeDialog(Radio52970.DIALOG_GETTING_TRACK_INFO);
        // The pending item and task are cleared so the lookup counts as finished.
        radio.pendingTrackItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        // Tag and status fields are blanked so an earlier track's values do not show.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(Radio52970.DIALOG_TRACK_INFO);
    }

}
