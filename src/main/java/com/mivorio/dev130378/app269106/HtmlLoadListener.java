package com.mivorio.dev130378.app269106;

/**
 * Hands the Shoutcast status of one of Radio32247's live stations to the activity. A status page
 * that is missing (-1) or not in the 7.html form (-3) is recorded so it is not fetched again; the
 * info is then shown without the status.
 */
final class HtmlLoadListener implements StreamStatusListener {

    final Radio32247 radio;
    final AudioItem item;

    HtmlLoadListener(final Radio32247 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onResult(final StreamMetadata metadata) {
        radio.loadTrackInfo(item, metadata);
    }

    @Override
    public void onError(final String url, final int code) {
        // Other codes record nothing, so that page is fetched again next time. Only the latest bad
        // page is kept.
        if (code == StreamStatusTask.ERROR_NOT_FOUND || code == StreamStatusTask.ERROR_FORMAT) {
            radio.lastInfoHtml = url;
        }
    }
}
