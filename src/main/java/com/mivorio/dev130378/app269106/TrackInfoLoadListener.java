/*
 * Passes every status result to Radio52971.applyTrackInfo together with the item it was made for.
 */
package com.mivorio.dev130378.app269106;

/**
 * Forwards a stream's status for one item to Radio52971 and records the stream on certain errors.
 */
final class TrackInfoLoadListener implements StreamStatusListener {
    final Radio52971 radio;
    final AudioItem item;

    TrackInfoLoadListener(Radio52971 radio52971, AudioItem audioItem) {
        this.radio = radio52971;
        this.item = audioItem;
    }

    @Override
    public final void onResult(StreamMetadata streamMetadata) {
        this.radio.applyTrackInfo(this.item, streamMetadata);
    }

    @Override
    public final void onError(String source, int errorCode) {
        // Only format and not-found errors store the stream URL in lastHtml; connection errors are
        // ignored. StreamStatusTask follows each error with an empty result anyway.
        switch (errorCode) {
            case StreamStatusTask.ERROR_FORMAT:
            case StreamStatusTask.ERROR_NOT_FOUND:
                this.radio.lastHtml = source;
                return;
            default:
                return;
        }
    }
}
