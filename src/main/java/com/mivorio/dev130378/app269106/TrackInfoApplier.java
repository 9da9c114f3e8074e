package com.mivorio.dev130378.app269106;

/**
 * Replaces Radio52971's loading dialog with the track info dialog for an item and its stream
 * status.
 */
final class TrackInfoApplier implements Runnable {
    final Radio52971 radio;
    final AudioItem item;
    final StreamMetadata metadata;

    TrackInfoApplier(Radio52971 radio52971, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.radio = radio52971;
        this.item = audioItem;
        this.metadata = streamMetadata;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown so both are not on screen together.
        this.radio.removeDialog(3);
        // All fields are set before showDialog(2), so the dialog's prepare step reads this item's
        // info.
        this.radio.fillTrackInfo(this.item, this.metadata);
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
