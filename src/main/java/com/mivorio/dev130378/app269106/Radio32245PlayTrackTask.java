package com.mivorio.dev130378.app269106;

//Referenced classes of package com.mivorio.dev130378.app269106:
//			Radio32245
final class Radio32245PlayTrackTask implements Runnable
{
	final Radio32245 radio;
	final AudioItem item;
	final TrackMetadata source;

	Radio32245PlayTrackTask(final Radio32245 radio, final AudioItem item, final TrackMetadata source)
	{
		this.radio = radio;
		this.item = item;
		this.source = source;
	}

	/**
	 * Closes dialog 3, fills the track info, then shows dialog 2; the item URL is passed on last,
	 * after the dialog is up.
	 */
	@Override
	public final void run()
	{
		radio.removeDialog(3);
		Radio32245.access$3000(radio, item, source);
		Radio32245.access$4400(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		Radio32245.access$3900(radio, item.getUrl());
	}
}
