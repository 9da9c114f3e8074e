/*
 * Reads track tags off the UI thread: the task is executed with an AssetFileDescriptor,
 * doInBackground passes it to extractMetadata, which reads title, artist, album, year, duration
 * and genre with MediaMetadataRetriever into a TrackInfo, and onPostExecute hands that to the
 * TrackTagsCallback. Cancelling drops the listener, so no result is delivered after cancel.
 */
package com.mivorio.dev130378.app269106;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataTask extends AsyncTask
 implements CancellableTask {
	private TrackTagsCallback listener;

	// constructors
	public MetadataTask(final TrackTagsCallback listener) {
		this.listener = listener;
	}

    private static TrackInfo extractMetadata(final AssetFileDescriptor... fd) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        if (fd[0] != null) {
            try {
                AssetFileDescriptor descriptor = fd[0];

                retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());

                String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

                // When the artist tag is missing, the album-artist tag is used instead.
                if (artist == null) {
                    artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                }

                String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                String year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
                // MediaMetadataRetriever gives duration in milliseconds as a string, and any of
                // these values is null when its tag is absent.
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);

                return new TrackInfoBuilder().title(title).artist(artist).album(album).year(year).duration(duration).genre(genre).build();
            } catch (IllegalArgumentException ia) {
                ia.printStackTrace();
            } catch (RuntimeException rt) {
                rt.printStackTrace();
            } finally {
                // Runs on both the success and failure paths, after the return value is built.
                try {
                    retriever.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return TrackInfo.empty();
    }

	@Override
	protected final void onCancelled() {
		this.listener = null;
	}

    @Override
    protected final Object doInBackground (final Object... args) {
        return extractMetadata((AssetFileDescriptor) args[0]);
    }

    @Override
    protected final void onPostExecute (final Object result) {
        final TrackInfo trackInfo = (TrackInfo) result;

        if (!isCancelled() && listener != null) {
            listener.onTrackInfo(trackInfo);
        }
    }
}
