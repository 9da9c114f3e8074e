package com.mivorio.dev130378.app269106;

/**
 * Shows the selected item's own info without looked up track info
 */
final class Audio61566ShowTrackRunnable implements Runnable {
    /**
     * The calling audio activity
     */
    final Audio61566 audio;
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
    Audio61566ShowTrackRunnable(Audio61566 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Shows the selected item's info
     */
    @Override
    public void run() {
        // The loading dialog is removed before the info dialog is shown, so the two are never up
        // at once.
        audio.removeDialog(Audio61566.GETTING_TRACK_INFO_DIALOG);

        audio.setStatusToStopped();
        // This refresh runs before the fields are set, so it shows the values from before this
        // run.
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

        // The flag is set before the dialog appears and stays true until a listener clears it.
        audio.showDialog(Audio61566.TRACK_INFO_DIALOG);
    }
}
