/*
 * Runs MediaMetadataRetriever on the first URL on a worker thread and hands the resulting
 * TrackInfo to the listener on the main thread. A missing URL or a retriever failure yields
 * TrackInfo.empty(), so the listener still gets a result. Cancelling drops the listener, and then
 * no result is delivered.
 */
package com.mivorio.dev130378.app269106;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote audio file in the background, as MetadataTask does for a bundled one.
 */
public final class StreamLoadTask extends AsyncTask<String, Void, TrackInfo>
        implements CancellableTask {
    private TrackTagsCallback listener;

    public StreamLoadTask(final TrackTagsCallback listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(final String... urls) {
        if (urls.length == 0 || urls[0] == null) {
            return TrackInfo.empty();
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // This overload takes the string as a network URI and sends no extra request headers.
            retriever.setDataSource(urls[0], new HashMap<String, String>());
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            // When the artist tag is absent, the album artist tag is used in its place.
            if (artist == null) {
                artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            }
            return new TrackInfoBuilder()
                    .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .artist(artist)
                    .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        } catch (RuntimeException e) {
            // A source that cannot be opened or read throws a RuntimeException; the empty result
            // still reaches the callback.
            e.printStackTrace();
            return TrackInfo.empty();
        } finally {
            try {
                // The retriever is released on every path, after success or failure.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }

    @Override
    protected void onPostExecute(final TrackInfo info) {
        // Either check stops delivery once the task has been cancelled.
        if (!isCancelled() && listener != null) {
            listener.onTrackInfo(info);
        }
    }
}
