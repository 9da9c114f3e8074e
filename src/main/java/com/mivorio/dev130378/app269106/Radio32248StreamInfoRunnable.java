package com.mivorio.dev130378.app269106;

/**
 * Shows dialog 2 with a live stream's Shoutcast metadata, after closing dialog 3.
 */
final class Radio32248StreamInfoRunnable implements Runnable {
	final Radio32248 radio;

	Radio32248StreamInfoRunnable(final Radio32248 radio, final AudioItem item,
			final StreamMetadata track) {
		super();
		this.radio = radio;
		this.item = item;
		this.track = track;
	}

	@Override
	public final void run() {
		// fillTrackInfo has to fill the fields before updateTrackInfoViews reads them.
		this.radio.removeDialog(3);
		this.radio.fillTrackInfo(this.item, this.track);
		this.radio.updateTrackInfoViews();
		// The flag is set before dialog 2 is shown.
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
		// The title is set after the dialog is shown, and it uses the item's URI, not its title.
		this.radio.setTrackTitle(this.item.getUri());
	}

	final AudioItem item;
	final StreamMetadata track;
}
