package com.mivorio.dev130378.app269106;

//Referenced classes of package com.mivorio.dev130378.app269106:
//			Radio32245
final class Radio32245StreamInfoTask implements Runnable
{
	final Radio32245 radio;
	final AudioItem item;
	final StreamMetadata source;

	Radio32245StreamInfoTask(final Radio32245 radio, final AudioItem item, final StreamMetadata source)
	{
		this.radio = radio;
		this.item = item;
		this.source = source;
	}

	/**
	 * Closes dialog 3, fills the track info, then shows dialog 2.
	 */
	@Override
	public final void run()
	{
		radio.removeDialog(3);
		radio.setStreamTrackInfo(item, source);
		// The offset is reset before showDialog(2), so new track info starts at the top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
