package com.mivorio.dev130378.app269106;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one feed, replaces that feed's stored entries with the parsed ones, and broadcasts
 * ACTION_DONE. A feed that cannot be fetched or read leaves the stored entries as they are and
 * shows the error toast.
 */
public class RssService extends IntentService {
	static final String ACTION_DONE = "com.mivorio.dev130378.app269106.RSS_REFRESHED";
	static final String EXTRA_URL = "url";
	static final String EXTRA_FEED_ID = "feed_id";
	static final String EXTRA_IMAGES = "images";
	static final String EXTRA_VIDEOS = "videos";

	private Handler handler;

	public RssService() {
		super("RssService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing feed id reads as 0.
		long feedId = intent.getLongExtra(EXTRA_FEED_ID, 0);
		boolean images = intent.getBooleanExtra(EXTRA_IMAGES, true);
		String[] oldEntries = null;
		try {
			byte[] feed = download(intent.getStringExtra(EXTRA_URL));
			// Taken after the download, before parsing: if MAX(_id) is 120, parsed rows get ids
			// above 120, success deletes this feed's rows up to 120, failure deletes those above.
			oldEntries = new String[] { String.valueOf(feedId), String.valueOf(lastEntryId()) };
			new FeedParser().parse(new ByteArrayInputStream(feed),
					new RssEntry(getContentResolver(), feedId, images, images), images,
					intent.getBooleanExtra(EXTRA_VIDEOS, false));
			// Old entries are deleted only after the new ones are in, so the feed is never empty
			// in between.
			getContentResolver().delete(FeedContract.ENTRIES_URI, "channel_id=? AND _id<=?", oldEntries);
		} catch (Exception e) {
			// Null means the download failed before anything was inserted.
			if (oldEntries != null) {
				// The entries that a feed which cannot be read inserted go; the stored ones stay.
				getContentResolver().delete(FeedContract.ENTRIES_URI, "channel_id=? AND _id>?", oldEntries);
			}
			handler.post(new ToastMessageRunnable(this, getString(R.string.rss_feed_error)));
		}
		// Sent on success and failure alike, and only to this app's package.
		sendBroadcast(new Intent(ACTION_DONE).setPackage(getPackageName()).putExtra(EXTRA_FEED_ID, feedId));
	}

	/** The highest entry id so far; the entries inserted after it get higher ones. */
	private long lastEntryId() {
		Cursor cursor = getContentResolver().query(FeedContract.ENTRIES_URI, new String[] { "MAX(_id)" }, null, null,
				null);
		try {
			// With no row the boundary is 0.
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	private static byte[] download(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Each timeout is 15 s; a stalled server ends in the error toast.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// The whole body is buffered, so parsing runs after the connection is closed.
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
