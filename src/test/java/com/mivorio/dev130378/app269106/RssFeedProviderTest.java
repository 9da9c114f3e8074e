/*
 * Drives the feed content provider through the application's ContentResolver under Robolectric.
 * Two entries are inserted under different channel ids, and the first entry's row URI is used both
 * as a row to query and as a stream to write thumbnail bytes into. A delete filtered by channel
 * must then remove exactly that row and its stream, leaving the other channel's entry in place.
 * The insert helper returns the row URI that every later call reuses.
 */
package com.mivorio.dev130378.app269106;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RssFeedProviderTest {

	@Test
	public void storesEntriesAndThumbnailsAndDeletesBothByFeed() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The URI returned here addresses both the row and its thumbnail stream; the second entry,
		// in channel 2, is the one the delete must leave alone.
		Uri first = insert(resolver, 1, "one");
		insert(resolver, 2, "other feed");
		OutputStream out = resolver.openOutputStream(first, "w");
		out.write(new byte[] { 1, 2, 3 });
		out.close();

		Cursor row = resolver.query(first, new String[] { "title" }, null, null, null);
		row.moveToFirst();
		assertEquals("one", row.getString(0));
		row.close();
		InputStream in = resolver.openInputStream(first);
		// Reads up to 8 bytes but expects exactly the 3 written above; if available() reports 0,
		// the expression yields 0 and the assertion fails.
		assertEquals(3, in.available() > 0 ? in.read(new byte[8]) : 0);
		in.close();

		// The selection matches channel 1 only, so exactly one row is expected to go.
		assertEquals(1, resolver.delete(FeedContract.ENTRIES_URI, "channel_id=?", new String[] { "1" }));
		Cursor rest = resolver.query(FeedContract.ENTRIES_URI, new String[] { "title" }, null, null, null);
		assertEquals(1, rest.getCount());
		rest.moveToFirst();
		assertEquals("other feed", rest.getString(0));
		rest.close();
		// After the delete, opening the first entry's stream must throw FileNotFoundException; the
		// fail call runs only if the stream still opens.
		try {
			resolver.openInputStream(first).close();
			fail("the thumbnail of a deleted entry is still there");
		} catch (FileNotFoundException expected) {
			assertFalse(expected.getMessage().isEmpty());
		}
	}

	private static Uri insert(ContentResolver resolver, long channel, String title) {
		ContentValues values = new ContentValues();
		values.put("channel_id", channel);
		values.put("title", title);
		return resolver.insert(FeedContract.ENTRIES_URI, values);
	}
}
