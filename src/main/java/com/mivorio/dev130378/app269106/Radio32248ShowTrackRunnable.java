/*
 * Opens the track-info dialog for an item that has no tag data. It removes dialog 3 and the
 * refresh progress, fills only the title and description, blanks artist, album, year and
 * shoutcast, then shows dialog 2.
 */
package com.mivorio.dev130378.app269106;

final class Radio32248ShowTrackRunnable implements Runnable {
	final Radio32248 radio;

	Radio32248ShowTrackRunnable(final Radio32248 radio, final AudioItem item) {
		super();
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		this.radio.hideRefreshProgress();
		this.radio.clearTrackInfo();
		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		this.radio.updateTrackInfoViews();
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}

	final AudioItem item;
}
