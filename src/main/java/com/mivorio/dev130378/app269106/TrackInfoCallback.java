package com.mivorio.dev130378.app269106;

/**
 * Callback for a track info lookup (successful or not)
 */
final class TrackInfoCallback implements TrackTagsCallback {
    /**
     * The calling audio activity
     */
    final Audio61564 audio;

    /**
     * The item to play
     */
    final AudioItem item;

    /**
     * Constructor
     *
     * @param audio     The calling audio activity
     * @param item      The track item being looked up
     */
    TrackInfoCallback(Audio61564 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Called when the track info lookup has completed
     *
     * @param trackInfo The track info, or null
     */
    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is the loading dialog; it is removed before the info dialog is shown.
        audio.removeDialog(3);

        audio.setStatusToStopped();

        // Use the looked up track info when available, otherwise leave those fields empty
        audio.infoTitle = item.getTitle();

        // A null result means the lookup found nothing, so artist, album and genre are blanked
        // rather than left from an earlier track.
        if(trackInfo != null) {
            audio.infoArtist = trackInfo.getArtist();
            audio.infoAlbum = trackInfo.getAlbum();
            audio.infoGenre = trackInfo.getGenre();
        } else {
            audio.infoArtist = "";
            audio.infoAlbum = "";
            audio.infoGenre = "";
        }

        audio.infoComment = "";
        audio.infoDescription = item.getDescription();

        audio.updateFavoriteStatus();

        // Show the track info dialog
        audio.trackInfoShowing = true;
        // The display is refreshed after the fields are set, so the dialog shows this item's
        // values.
        audio.updateTrackInfoDisplay();
        audio.showDialog(2);
    }
}
