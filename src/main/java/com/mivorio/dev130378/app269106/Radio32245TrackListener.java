/*
 * Passes a stream status result for one AudioItem to Radio32245.showTrackInfo. On ERROR_FORMAT or
 * ERROR_NOT_FOUND it stores the failing URL in lastFetchedHtml, and any other error code is
 * ignored.
 */
package com.mivorio.dev130378.app269106;

//Referenced classes of package com.mivorio.dev130378.app269106:
//			Radio32245
final class Radio32245TrackListener implements StreamStatusListener
{
	final Radio32245 radio;
	final AudioItem item;

	Radio32245TrackListener(final Radio32245 radio, final AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onResult(final StreamMetadata trackmetadata)
	{
		radio.showTrackInfo(item, trackmetadata);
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
			radio.lastFetchedHtml = url;
			break;
		}
	}
}
