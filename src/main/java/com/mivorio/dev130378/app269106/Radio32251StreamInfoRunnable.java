/*
 * Swaps the getting-track-info dialog for the track information dialog, built from the item and
 * its stream metadata. The views are refreshed before the dialog opens, and the track title is
 * then set from the item's URI.
 */
package com.mivorio.dev130378.app269106;

/**
 * Runnable that shows the track information dialog with stream metadata.
 */
final class Radio32251StreamInfoRunnable implements Runnable {
    
    final Radio32251 radio;
    
    final AudioItem item;
    
    final StreamMetadata track;
    
    Radio32251StreamInfoRunnable(Radio32251 radio, AudioItem item, StreamMetadata track) {
        this.radio = radio;
        this.item = item;
        this.track = track;
    }
    
    @Override
    public final void run() {
        radio.removeDialog(Radio32251.DIALOG_GETTING_TRACK_INFO);
        radio.setTrackInfo(item, track);
        radio.updateTrackInfoViews();
        radio.showingTrackInfo = true;
        radio.showDialog(Radio32251.DIALOG_TRACK_INFO);
        radio.setTrackTitle(item.getUri());
    }
    
}
