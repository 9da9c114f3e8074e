package com.mivorio.dev130378.app269106;

/**
 * Replaces the loading dialog with the track info dialog for an item and its stream metadata.
 */
final class Radio52972StreamInfoRunnable implements Runnable {
    final Radio52972 radio;
    final AudioItem item;
    final StreamMetadata metadata;

    Radio52972StreamInfoRunnable(Radio52972 radio52972, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.radio = radio52972;
        this.item = audioItem;
        this.metadata = streamMetadata;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown so both are not on screen together.
        this.radio.removeDialog(Radio52972.ID_DIALOG_GETTING_TRACK_INFO);
        // trackInfoTask and pendingTrackItem are left as they are; the fields are set before
        // showDialog so the dialog reads the new values.
        this.radio.setStreamTrackInfo(this.item, this.metadata);
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(Radio52972.ID_DIALOG_TRACK_INFO);
    }
}
