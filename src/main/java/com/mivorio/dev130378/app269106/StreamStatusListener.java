package com.mivorio.dev130378.app269106;

/**
 * Receives the result of a stream status lookup (StreamStatusTask).
 */
public interface StreamStatusListener {
    /**
     * Called with the parsed status, or with StreamMetadata.empty() right after onError.
     */
    void onResult(StreamMetadata metadata);

    /**
     * @param url  the stream whose status page failed
     * @param code StreamStatusTask.ERROR_NOT_FOUND (-1), ERROR_CONNECTION (-2) or ERROR_FORMAT (-3)
     */
    void onError(String url, int code);
}
