package com.mivorio.dev130378.app269106;

final class TrackLoadListener2 implements TrackListener2 {
	final Radio32250 radio;

	TrackLoadListener2(final Radio32250 radio, final AudioItem item) {
		super();
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onResult(final StreamMetadata track) {
		radio.fetchMetadata(item, track);
	}

	@Override
	public final void onError(final String url, final int error) {
		// Codes -3 and -1 keep the failing url in mLastBadHtml; any other code is dropped.
		switch (error) {
			case MetadataTask2.ERROR_FORMAT :
			case MetadataTask2.ERROR_NOT_FOUND :
				radio.mLastBadHtml = url;
				break;
			default :
		}
	}

	final AudioItem item;
}
