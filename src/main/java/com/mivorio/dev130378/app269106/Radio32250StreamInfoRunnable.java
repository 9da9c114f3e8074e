/*
 * Shows stream metadata for one item. It removes the loading dialog and lets setTrackInfo fill the
 * fields from the item and metadata. Then it refreshes the views, opens DIALOG_TRACK_INFO and sets
 * the track title from the item's URI.
 */
package com.mivorio.dev130378.app269106;

final class Radio32250StreamInfoRunnable implements Runnable {
	final Radio32250 radio;

	Radio32250StreamInfoRunnable(final Radio32250 radio, final AudioItem item,
			final StreamMetadata track) {
		super();
		this.radio = radio;
		this.item = item;
		this.track = track;
	}

	@Override
	public final void run() {
		// setTrackInfo has to fill the fields before updateTrackInfoViews reads them.
		this.radio.removeDialog(Radio32250.DIALOG_TRACK_LOAD);
		this.radio.setTrackInfo(this.item, this.track);
		this.radio.updateTrackInfoViews();
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(Radio32250.DIALOG_TRACK_INFO);
		this.radio.setTrackTitle(this.item.getUri());
	}

	final AudioItem item;
	final StreamMetadata track;
}
