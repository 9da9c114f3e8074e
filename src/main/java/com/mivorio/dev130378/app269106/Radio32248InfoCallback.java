/*
 * Handles tag info looked up for one AudioItem. It removes dialog 3 and the refresh progress,
 * copies the item's title and description plus any artist, album and year into the activity's
 * track-info fields, then shows dialog 2.
 */
package com.mivorio.dev130378.app269106;

final class Radio32248InfoCallback implements TrackTagsCallback {
	final Radio32248 radio;

	Radio32248InfoCallback(final Radio32248 radio, final AudioItem item) {
		super();
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		this.radio.removeDialog(3);
		this.radio.hideRefreshProgress();
		this.radio.trackInfoTitle = this.item.getTitle();
		// A null info still opens the dialog, with artist, album and year left blank.
		if (info != null) {
			this.radio.trackInfoArtist = info.getArtist();
			this.radio.trackInfoAlbum = info.getAlbum();
			this.radio.trackInfoYear = info.getYear();
		} else {
			this.radio.trackInfoArtist = "";
			this.radio.trackInfoAlbum = "";
			this.radio.trackInfoYear = "";
		}
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		this.radio.updateTrackInfoViews();
		this.radio.showingTrackInfo = true;
		this.radio.clearTrackInfo();
		this.radio.showDialog(2);
	}

	final AudioItem item;
}
