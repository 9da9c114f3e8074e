/*
 * Shows dialog 2 for one AudioItem without tag data. It removes dialog 3, clears the pending item
 * and task, fills only title and description, and blanks the other fields and zeroes the scroll
 * before showing.
 */
package com.mivorio.dev130378.app269106;

//Referenced classes of package com.mivorio.dev130378.app269106:
//			Radio32245
final class Radio32245ShowTrackTask implements Runnable
{
	final Radio32245 radio;
	final AudioItem item;

	Radio32245ShowTrackTask(final Radio32245 radio, final AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		radio.pendingItem = null;
		radio.pendingTask = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
