/*
 * Replaces the "getting track info" dialog with the track info dialog. It first fills the dialog's
 * contents from the audio item and stream metadata and resets its scroll position.
 */
package com.mivorio.dev130378.app269106;

final class TrackInfoRunnable
    implements Runnable
{

    final Radio32244 radio;
    final AudioItem item;
    final StreamMetadata metadata;

    TrackInfoRunnable(Radio32244 radio32244, AudioItem audioitem, StreamMetadata trackmetadata)
    {
        radio=radio32244;
        item=audioitem;
        metadata=trackmetadata;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(Radio32244.GETTING_TRACK_INFO_DIALOG);
        Radio32244.fillTrackInfo(radio, item, metadata);
        Radio32244.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(Radio32244.TRACK_INFO_DIALOG);
    }
}
