package com.mivorio.dev130378.app269106;

/**
 * Implementation of the StreamStatusListener callback.
 * @see StreamStatusListener
 */
final class PlaybackListener implements StreamStatusListener {
    
    final Radio32251 radio;
    
    /**
     * The audio item that is (being) played.
     */
    final AudioItem item;
    
    /**
     * Standard ctor.
     * @param radio Parent activity
     * @param item The AudioItem being played
     */
    PlaybackListener(Radio32251 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    /**
     * Called when the stream is ready.
     * @param metadata Metadata for the current track
     */
    @Override
    public final void onResult(StreamMetadata metadata) {
        // Hands over the item captured at construction, so the metadata is tied to the item that
        // started this playback.
        radio.fetchMetadata(item, metadata);
    }
    
    /**
     * Called when an error occurs. 
     * @param html The text received for the stream
     * @param err The error code
     */
    @Override
    public final void onError(String html, int err) {
        switch (err) {
            // Only codes -3 and -1 keep the received text in lastHtml; all other codes are
            // ignored.
            case StreamStatusTask.ERROR_FORMAT:
            case StreamStatusTask.ERROR_NOT_FOUND:
                radio.lastHtml = html;
                break;
                
            default:
                break;
        }
    }

}
