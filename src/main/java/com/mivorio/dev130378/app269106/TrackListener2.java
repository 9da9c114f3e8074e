package com.mivorio.dev130378.app269106;

/**
 * Receives the result of a stream status lookup (MetadataTask2).
 */
public interface TrackListener2 {
    void onResult(StreamMetadata metadata);

    /**
     * @param url  the stream whose status page failed
     * @param code MetadataTask2.ERROR_NOT_FOUND (-1), ERROR_CONNECTION (-2) or ERROR_FORMAT (-3)
     */
    void onError(String url, int code);
}
