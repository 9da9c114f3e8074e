package com.mivorio.dev130378.app269106;

/**
 * Receives the stream metadata lookup result for an item
 */
final class Audio61566TrackListener implements StreamStatusListener {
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
     * @param item      The item selected for playback
     */
    Audio61566TrackListener(Audio61566 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Called when the stream metadata is available
     *
     * @param trackInfo The stream metadata
     */
    @Override
    public void onResult(StreamMetadata trackInfo) {
        // Hands the item and its metadata to the activity to prepare the track.
        audio.prepareTrack(item, trackInfo);
    }

    /**
     * Called when there is an error requesting a track to play
     *
     * @param id            The track id
     * @param errorCode     The error code
     */
    @Override
    public void onError(String id, int errorCode) {
        // Only codes -3 and -1 record the failed id; other codes leave the previous value in
        // place.
        switch (errorCode) {
            case StreamStatusTask.ERROR_FORMAT:
            case StreamStatusTask.ERROR_NOT_FOUND:
                // Only the id is stored. Nothing here clears failedTrackId later, and no message
                // is shown for any code.
                audio.failedTrackId = id;
                break;
            default:
                // Any other code is dropped without changing state or telling the user.
                break;
        }
    }
}
