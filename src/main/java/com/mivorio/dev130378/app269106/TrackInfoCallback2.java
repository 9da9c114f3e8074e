package com.mivorio.dev130378.app269106;

/**
 * Receives the tags read from a track (MetadataTask, StreamLoadTask).
 */
public interface TrackInfoCallback2 {
    void onTrackInfo(TrackInfo info);
}
