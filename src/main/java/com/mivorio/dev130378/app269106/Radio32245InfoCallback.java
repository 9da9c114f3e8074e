/*
 * Turns a tag lookup for one AudioItem into the track-info view. It removes dialog 3 and clears
 * the pending item, takes title and description from the item, and takes artist, album and year
 * from the tags, blank when the tags are null. It then zeroes the scroll, sets showingTrackInfo,
 * clears the pending task and shows dialog 2.
 */
package com.mivorio.dev130378.app269106;

//Referenced classes of package com.mivorio.dev130378.app269106:
//			Radio32245

final class Radio32245InfoCallback implements TrackTagsCallback
{
	final Radio32245 radio;
	final AudioItem item;

	Radio32245InfoCallback(final Radio32245 radio, final AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackinfo)
	{
		radio.removeDialog(3);
		radio.pendingItem = null;
		radio.trackInfoTitle = item.getTitle();
		if(trackinfo != null)
		{
			radio.trackInfoArtist = trackinfo.getArtist();
			radio.trackInfoAlbum = trackinfo.getAlbum();
			radio.trackInfoYear = trackinfo.getYear();
		} else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTask = null;
		radio.showDialog(2);
	}
}
