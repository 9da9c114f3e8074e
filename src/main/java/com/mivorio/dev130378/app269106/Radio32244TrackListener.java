/*
 * Forwards a stream status result for one AudioItem to Radio32244.postTrackInfo. Of the errors,
 * only ERROR_FORMAT and ERROR_NOT_FOUND are kept, by storing the failing URL in lastBadHtml; all
 * other codes are dropped.
 */
package com.mivorio.dev130378.app269106;

final class Radio32244TrackListener implements StreamStatusListener
{
	final Radio32244 radio;
	final AudioItem item;

	Radio32244TrackListener(final Radio32244 radio, final AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onResult(final StreamMetadata metadata)
	{
		Radio32244.postTrackInfo(radio, item, metadata);
	}

	@Override
	public final void onError(final String url, final int code)
	{
		switch(code)
		{
		default:
			return;

		case StreamStatusTask.ERROR_FORMAT: 
		case StreamStatusTask.ERROR_NOT_FOUND: 
			radio.lastBadHtml = url;
			break;
		}
	}
}
