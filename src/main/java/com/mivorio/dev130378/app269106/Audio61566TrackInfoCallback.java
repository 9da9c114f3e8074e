package com.mivorio.dev130378.app269106;

/**
 * Callback for a track info lookup (successful or not)
 */
final class Audio61566TrackInfoCallback implements TrackTagsCallback {
    /**
     * The calling audio activity
     */
    final Audio61566 audio;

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
    Audio61566TrackInfoCallback(Audio61566 audio, AudioItem item) {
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
        // Removes the loading dialog before the info dialog replaces it.
        audio.removeDialog(Audio61566.GETTING_TRACK_INFO_DIALOG);

        // The status becomes stopped whether or not the lookup succeeded, because this callback
        // handles both outcomes.
        audio.setStatusToStopped();

        // Use the looked up track info when available, otherwise leave those fields empty
        audio.infoTitle = item.getTitle();

        // A null result blanks artist, album and genre so values from an earlier track do not
        // remain.
        if(trackInfo != null) {
            // Whatever the getters return is stored as is. Unlike the null branch, no empty string
            // is substituted here.
            audio.infoArtist = trackInfo.getArtist();
            audio.infoAlbum = trackInfo.getAlbum();
            audio.infoGenre = trackInfo.getGenre();
        } else {
            audio.infoArtist = "";
            audio.infoAlbum = "";
            audio.infoGenre = "";
        }

        // The comment is always blanked, because neither the item nor the lookup result supplies
        // one here.
        audio.infoComment = "";
        audio.infoDescription = item.getDescription();

        audio.updateFavoriteStatus();

        // Show the track info dialog
        audio.trackInfoShowing = true;
        // Refreshing after the fields are set makes the dialog show this item.
        audio.updateTrackInfoDisplay();
        // The fields, the favorite status and the flag are all set before the dialog opens, so it
        // never shows a half-updated item.
        audio.showDialog(Audio61566.TRACK_INFO_DIALOG);
    }
}
