package com.mivorio.dev130378.app269106;

/**
 * Shows Radio52971's track info dialog with only the item's own title and description when its
 * file could not be opened.
 */
final class TrackInfoFailure implements Runnable {
    final Radio52971 radio;
    final AudioItem item;

    TrackInfoFailure(Radio52971 radio52971, AudioItem audioItem) {
        this.radio = radio52971;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // The loading dialog is removed first so it is not left behind the info dialog.
        this.radio.removeDialog(3);
        // Both are cleared here because this runnable ends the load for the item.
        this.radio.pendingTrackInfoItem = null;
        this.radio.trackInfoLoadTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // Fields with nothing to show are set to empty strings rather than null. The Shoutcast
        // line is blank too.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        // Shown only after every field is set, so the prepare step reads this item's values.
        this.radio.showDialog(2);
    }
}
