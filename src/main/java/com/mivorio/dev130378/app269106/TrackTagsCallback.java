package com.mivorio.dev130378.app269106;

/**
 * Receives the tags read from a track (MetadataTask, StreamLoadTask).
 */
public interface TrackTagsCallback {
    /**
     * StreamLoadTask never passes null here. A failed read, or one with no URL, gives
     * TrackInfo.empty().
     */
    void onTrackInfo(TrackInfo info);
}
