package com.mivorio.dev130378.app269106;

/**
 * Receives a live stream's status (MetadataTask2) and shows it in the track info dialog.
 */
final class MetadataCallback implements TrackListener2 {

    final Radio52970 radio;

    final AudioItem item;

    MetadataCallback(Radio52970 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onResult(StreamMetadata metadata) {
        radio.showTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String source, int errorCode) {
        switch (errorCode) {
            // Only codes -3 and -1 record the source as the last bad page; other codes are
            // ignored.
            case MetadataTask2.ERROR_FORMAT:
            case MetadataTask2.ERROR_NOT_FOUND:
                radio.lastHtml = source;
                return;
            default:
                return;
        }
    }

}
