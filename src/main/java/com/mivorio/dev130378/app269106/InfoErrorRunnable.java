/*
 * Runs the fallback of a tag lookup on Radio32247: it ends the pending request, blanks every tag
 * field and raises the info dialog, in that order.
 */
package com.mivorio.dev130378.app269106;

/**
 * Shows Radio32247's info dialog with only the title and description, when the track's tags
 * cannot be read.
 */
final class InfoErrorRunnable implements Runnable {

    final Radio32247 radio;
    final AudioItem item;

    InfoErrorRunnable(final Radio32247 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(Radio32247.WAIT_DIALOG);
        // No item stays pending and no load task stays held once this runs.
        radio.pendingInfoItem = null;
        radio.infoLoadTask = null;
        radio.trackInfoTitle = item.getTitle();
        // These are blanked rather than left as they were, so tags from an earlier track never
        // show.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(Radio32247.INFO_DIALOG);
    }
}
