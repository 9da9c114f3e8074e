/*
 * Passes a stream metadata result for one item to the radio screen's postTrackInfo. For format and
 * not-found errors, it records the failing source in lastBadHtml; any other error code is ignored.
 */
package com.mivorio.dev130378.app269106;

final class TrackListener implements StreamStatusListener {
    final Radio52972 radio;
    final AudioItem item;

    TrackListener(Radio52972 radio52972, AudioItem audioItem) {
        this.radio = radio52972;
        this.item = audioItem;
    }

    @Override
    public final void onResult(StreamMetadata streamMetadata) {
        this.radio.postTrackInfo(this.item, streamMetadata);
    }

    @Override
    public final void onError(String source, int errorCode) {
        switch (errorCode) {
            case StreamStatusTask.ERROR_FORMAT:
            case StreamStatusTask.ERROR_NOT_FOUND:
                this.radio.lastBadHtml = source;
                return;
            default:
                return;
        }
    }
}
