/*
 * Runs a fixed sequence on Audio61564: removes dialog 3, calls access$3200 with the item and
 * stream metadata and then access$4600, sets playDialogShown before showing dialog 2, and last
 * passes the item's title to access$4100.
 */
package com.mivorio.dev130378.app269106;

final class PlayRunnable implements Runnable {
	final AudioItem audioItem;
	final Audio61564 activity;
	final StreamMetadata metaData;

	PlayRunnable(Audio61564 activity, AudioItem audioItem, StreamMetadata metaData) {
		this.activity = activity;
		this.audioItem = audioItem;
		this.metaData = metaData;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Audio61564.access$3200(this.activity, this.audioItem, this.metaData);
		Audio61564.access$4600(this.activity);
		this.activity.playDialogShown = true;
		this.activity.showDialog(2);
		Audio61564.access$4100(this.activity, this.audioItem.getTitle());
	}
}
