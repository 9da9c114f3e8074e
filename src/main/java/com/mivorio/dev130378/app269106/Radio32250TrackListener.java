/*
 * Receives a stream status result for one item. A successful result goes, along with the item, to
 * fetchMetadata, while a format or not-found error records the failing url on the activity.
 */
package com.mivorio.dev130378.app269106;

final class Radio32250TrackListener implements StreamStatusListener {
	final Radio32250 radio;

	Radio32250TrackListener(final Radio32250 radio, final AudioItem item) {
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
			case StreamStatusTask.ERROR_FORMAT :
			case StreamStatusTask.ERROR_NOT_FOUND :
				radio.mLastBadHtml = url;
				break;
			default :
		}
	}

	final AudioItem item;
}
