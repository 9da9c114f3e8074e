/*
 * Handles tag info looked up for one AudioItem. It removes DIALOG_TRACK_LOAD and the refresh
 * progress, copies the item's title and description plus any artist, album and year into the
 * activity's fields, refreshes the views, then shows DIALOG_TRACK_INFO.
 */
package com.mivorio.dev130378.app269106;

final class Radio32250InfoCallback implements TrackTagsCallback {
	final Radio32250 radio;

	Radio32250InfoCallback(final Radio32250 radio, final AudioItem item) {
		super();
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		this.radio.removeDialog(Radio32250.DIALOG_TRACK_LOAD);
		this.radio.hideRefreshProgress();
		this.radio.trackInfoTitle = this.item.getTitle();
		// A null info still opens the dialog, with artist, album and year blank.
		if (info != null) {
			this.radio.trackInfoArtist = info.getArtist();
			this.radio.trackInfoAlbum = info.getAlbum();
			this.radio.trackInfoYear = info.getYear();
		} else {
			this.radio.trackInfoArtist = "";
			this.radio.trackInfoAlbum = "";
			this.radio.trackInfoYear = "";
		}
		// The shoutcast field is blanked whether or not info arrived.
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		this.radio.updateTrackInfoViews();
		this.radio.showingTrackInfo = true;
		this.radio.clearTrackInfo();
		this.radio.showDialog(Radio32250.DIALOG_TRACK_INFO);
	}

	final AudioItem item;
}
