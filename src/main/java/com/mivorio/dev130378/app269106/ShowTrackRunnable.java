package com.mivorio.dev130378.app269106;

/**
 * Shows the selected item's own info without looked up track info
 */
final class ShowTrackRunnable implements Runnable {
    /**
     * The calling audio activity
     */
    final Audio61564 audio;
    /**
     * The selected item
     */
    final AudioItem item;

    /**
     * Constructor
     *
     * @param audio     The calling audio activity
     * @param item      The selected item
     */
    ShowTrackRunnable(Audio61564 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Shows the selected item's info
     */
    @Override
    public void run() {
        audio.removeDialog(3);

        audio.setStatusToStopped();
        // Here the display is refreshed before the fields are set, so it reflects the values from
        // before this run.
        audio.updateTrackInfoDisplay();

        audio.infoTitle = item.getTitle();
        // No lookup was done, so only the title and description come from the item.
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoGenre = "";

        audio.infoComment = "";
        audio.infoDescription = item.getDescription();

        audio.updateFavoriteStatus();

        // Show the track info dialog
        audio.trackInfoShowing = true;

        audio.showDialog(2);
    }
}
