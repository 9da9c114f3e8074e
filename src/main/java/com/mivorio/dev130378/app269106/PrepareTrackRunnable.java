package com.mivorio.dev130378.app269106;

/**
 * Shows the track info of an item once its stream metadata is available
 */
final class PrepareTrackRunnable implements Runnable {
    /**
     * The calling audio activity
     */
    final Audio61566 audio;

    /**
     * The selected item to play
     */
    final AudioItem item;

    /**
     * The stream metadata
     */
    final StreamMetadata result;

    /**
     * Constructor
     *
     * @param audio     The calling audio activity
     * @param item      The selected item to play
     * @param result    The stream metadata
     */
    PrepareTrackRunnable(Audio61566 audio, AudioItem item, StreamMetadata result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

    /**
     * Shows the track info dialog for the item
     */
    @Override
    public void run() {
        // Takes down the loading dialog before applying the metadata and showing the info dialog.
        audio.removeDialog(Audio61566.GETTING_TRACK_INFO_DIALOG);
        audio.applyTrackInfo(item, result);

        audio.updateFavoriteStatus();

        // Show the track info dialog
        audio.trackInfoShowing = true;

        audio.showDialog(Audio61566.TRACK_INFO_DIALOG);
        // Sets the item's cache state after the dialog is shown.
        audio.setCacheState(item.getUri());
    }
}
