package com.mivorio.dev130378.app269106;

final class TrackLoadListener implements StreamStatusListener {
	final Radio32248 radio;

	TrackLoadListener(final Radio32248 radio, final AudioItem item) {
		super();
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onResult(final StreamMetadata track) {
		radio.postTrackInfo(item, track);
	}

	@Override
	public final void onError(final String url, final int error) {
		// Codes -3 and -1 keep the failing url in lastHtml; any other code is dropped.
		switch (error) {
			case StreamStatusTask.ERROR_FORMAT :
			case StreamStatusTask.ERROR_NOT_FOUND :
				radio.lastHtml = url;
				break;
			default :
		}
	}

	final AudioItem item;
}
