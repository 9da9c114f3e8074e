/*
 * Shows the track-info dialog for one AudioItem with no tag data. After removing
 * GETTING_TRACK_INFO_DIALOG and clearing the pending item and task, it fills only title and
 * description, blanks the other fields, resets the scroll and shows TRACK_INFO_DIALOG.
 */
package com.mivorio.dev130378.app269106;

//Referenced classes of package com.mivorio.dev130378.app269106:
//			Radio32244
final class Radio32244ShowTrackTask implements Runnable
{
	final Radio32244 radio;
	final AudioItem item;

	Radio32244ShowTrackTask(final Radio32244 radio, final AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(Radio32244.GETTING_TRACK_INFO_DIALOG);
		Radio32244.clearPendingItem(radio);
		Radio32244.clearPendingTask(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio32244.resetTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(Radio32244.TRACK_INFO_DIALOG);
	}
}
