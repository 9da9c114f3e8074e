package com.mivorio.dev130378.app269106;

/**
 * Receives a live stream's status (StreamStatusTask) and shows it in the track info dialog.
 */
final class MetadataCallback implements StreamStatusListener {

    final Radio52970 radio;

    final AudioItem item;

    MetadataCallback(Radio52970 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onResult(StreamMetadata metadata) {
        // A status result goes straight to showTrackInfo. Errors show nothing from this callback.
        radio.showTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String source, int errorCode) {
        switch (errorCode) {
            // Only codes -3 and -1 record the source as the last bad page; other codes are
            // ignored.
            case StreamStatusTask.ERROR_FORMAT:
            case StreamStatusTask.ERROR_NOT_FOUND:
                radio.lastHtml = source;
                return;
            default:
                return;
        }
    }

}
