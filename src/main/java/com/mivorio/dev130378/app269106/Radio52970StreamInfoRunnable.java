/*
 * Replaces the getting-track-info dialog with the track information dialog, built from the item
 * and its stream metadata. The saved scroll offset is reset and showingTrackInfo is set before
 * showDialog is called.
 */
package com.mivorio.dev130378.app269106;

/**
 * Runnable that shows the track information dialog with stream metadata.
 */
final class Radio52970StreamInfoRunnable implements Runnable {
    
    final Radio52970 radio;
    
    final AudioItem item;
    
    final StreamMetadata track;
    
    Radio52970StreamInfoRunnable(Radio52970 radio, AudioItem item, StreamMetadata track) {
        this.radio = radio;
        this.item = item;
        this.track = track;
    }
    
    @Override
    public final void run() {
        radio.removeDialog(Radio52970.DIALOG_GETTING_TRACK_INFO);
        radio.applyTrackInfo(item, track);
        // Set to 0 so a previous scroll position is not carried over to the new contents.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(Radio52970.DIALOG_TRACK_INFO);
    }
    
}
