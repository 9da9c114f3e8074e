package com.mivorio.dev130378.app269106;

import android.net.Uri;

/**
 * Names the feed entries that FeedProvider stores. The authority must match the provider entry
 * of the manifest. The columns are those EntryInserter writes.
 */
final class FeedContract {
	static final String AUTHORITY = "com.mivorio.dev130378.app269106.rssfeed";
	/**
	 * One entry's URI is this plus "/" and its row id, e.g. ".../entries/42".
	 */
	static final Uri ENTRIES_URI = Uri.parse("content://" + AUTHORITY + "/entries");

	private FeedContract() {
	}
}
