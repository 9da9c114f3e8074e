/*
 * Opens the track-info dialog for an item with no tag data. It removes DIALOG_TRACK_LOAD and the
 * refresh progress, clears the old info, fills only title and description, blanks artist, album,
 * year and shoutcast, then shows DIALOG_TRACK_INFO.
 */
package com.mivorio.dev130378.app269106;

final class Radio32250ShowTrackRunnable implements Runnable {
	final Radio32250 radio;

	Radio32250ShowTrackRunnable(final Radio32250 radio, final AudioItem item) {
		super();
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(Radio32250.DIALOG_TRACK_LOAD);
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
		this.radio.showDialog(Radio32250.DIALOG_TRACK_INFO);
	}

	final AudioItem item;
}
