package com.mivorio.dev130378.app269106;

/**
 * Shows the info of one of Radio32247's live stations: closes the wait dialog, fills the fields
 * from the item and its stream status, and shows the info dialog.
 */
final class ItemInfoRunnable implements Runnable {

    final Radio32247 radio;
    final AudioItem item;
    final StreamMetadata metadata;

    ItemInfoRunnable(final Radio32247 radio, final AudioItem item, final StreamMetadata metadata) {
        this.radio = radio;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public void run() {
        // The wait dialog closes first. The scroll is then reset so the dialog opens at the top
        // with the fields setTrackInfo filled.
        radio.removeDialog(Radio32247.WAIT_DIALOG);
        radio.setTrackInfo(item, metadata);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(Radio32247.INFO_DIALOG);
    }
}
