package com.mivorio.dev130378.app269106;

final class TrackInfoRunnable
    implements Runnable
{

    final Radio32244 radio;
    final AudioItem item;
    final TrackMetadata metadata;

    TrackInfoRunnable(Radio32244 radio32244, AudioItem audioitem, TrackMetadata trackmetadata)
    {
        radio=radio32244;
        item=audioitem;
        metadata=trackmetadata;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.showTrackInfo(item, metadata);
        radio.hideProgress();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getTitle());
    }
}
