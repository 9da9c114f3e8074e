package com.mivorio.dev130378.app269106;

/**
 * Receives the stream metadata lookup result for an item
 */
final class PlaybackResultListener implements StreamStatusListener {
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
     * @param item      The item selected for playback
     */
    PlaybackResultListener(Audio61564 audio, AudioItem item) {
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
        // Hands the item and its looked up metadata to the activity, which prepares the track.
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
        // The message is built but never passed anywhere.
        String msg = "onError: " + errorCode + " for: " + id;

        // Only codes -3 and -1 record the failed id on the activity; every other code leaves it
        // unchanged.
        switch (errorCode) {
            case -3:
            case -1:
                audio.failedTrackId = id;
                break;
            default:
                break;
        }
    }
}
