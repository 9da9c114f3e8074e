/*
 * Turns a tag lookup for one AudioItem into the track-info dialog. It removes
 * GETTING_TRACK_INFO_DIALOG and clears the pending item, takes title and description from the
 * item, and takes artist, album and year from the tags, blank when the tags are null. It then
 * resets the scroll, sets showingTrackInfo, clears the pending task and shows TRACK_INFO_DIALOG.
 */
package com.mivorio.dev130378.app269106;

final class Radio32244InfoCallback implements TrackTagsCallback
{
	final Radio32244 radio;
	final AudioItem item;

	Radio32244InfoCallback(final Radio32244 radio, final AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackinfo)
	{
		radio.removeDialog(Radio32244.GETTING_TRACK_INFO_DIALOG);
		Radio32244.clearPendingItem(radio);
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
		Radio32244.resetTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		Radio32244.clearPendingTask(radio);
		radio.showDialog(Radio32244.TRACK_INFO_DIALOG);
	}
}
