package com.mivorio.dev130378.app269106;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The path-rule engine running the RSS 2.0 rules over a feed with media:, content: and atom: parts. */
@RunWith(RobolectricTestRunner.class)
public class RssFeedRulesTest {
	/**
	 * Item one has a padded title, an atom:link with no type, an empty description, CDATA content,
	 * an offset pubDate and a media:thumbnail inside media:content. Item two has a plain link, an
	 * enclosure and an image url, and no pubDate.
	 */
	private static final String FEED = "<?xml version=\"1.0\"?>\n"
			+ "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\""
			+ " xmlns:content=\"http://purl.org/rss/1.0/modules/content/\" xmlns:atom=\"http://www.w3.org/2005/Atom\">\n"
			+ "<channel><title>Channel</title><atom:link rel=\"self\" href=\"http://example.test/feed\"/>\n"
			+ "<item>\n"
			+ "  <title>  First</title>\n"
			+ "  <atom:link rel=\"alternate\" href=\"http://example.test/first\"/>\n"
			+ "  <description></description>\n"
			+ "  <content:encoded><![CDATA[<p>Body <b>text</b></p>]]></content:encoded>\n"
			+ "  <pubDate>Tue, 02 Jun 2026 09:30:00 +0200</pubDate>\n"
			+ "  <media:content url=\"http://example.test/big.jpg\" type=\"image/jpeg\">\n"
			+ "    <media:thumbnail url=\"http://example.test/small.jpg\"/>\n"
			+ "  </media:content>\n"
			+ "</item>\n"
			+ "<item>\n"
			+ "  <title>Second</title><link>http://example.test/second</link>\n"
			+ "  <description>Plain</description>\n"
			+ "  <enclosure type=\"image/png\" url=\"http://example.test/enc.png\" length=\"1\"/>\n"
			+ "  <image>\n    <url>http://example.test/item.png</url>\n  </image>\n"
			+ "</item>\n"
			+ "</channel></rss>\n";

	@Test
	public void storesEachItemWithTheFieldsItsRulesRead() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// enabled/fetchThumbs off: the thumbnail stays the URL the rules found, nothing is downloaded
		RssEntry entry = new RssEntry(resolver, 7, false, false);
		new FeedParser().parse(new ByteArrayInputStream(FEED.getBytes("UTF-8")), entry, true, false);

		// Sorting by _id returns the rows in feed order.
		Cursor c = resolver.query(FeedContract.ENTRIES_URI, null, "channel_id=?", new String[] { "7" }, "_id");
		assertEquals(2, c.getCount());

		c.moveToFirst();
		// The leading spaces of the title are trimmed.
		assertEquals("First", get(c, "title"));
		// an atom:link without a type attribute is the entry's link
		assertEquals("http://example.test/first", get(c, "link"));
		// the empty description is skipped, so content:encoded fills description and content
		assertEquals("<p>Body <b>text</b></p>", get(c, "description"));
		assertEquals("<p>Body <b>text</b></p>", get(c, "content"));
		// The summary is the content with its tags stripped.
		assertEquals("Body text", get(c, "summary"));
		// 09:30 +0200 is stored as 07:30 UTC.
		assertEquals("2026-06-02 07:30:00", get(c, "pubdate"));
		assertEquals(1, c.getInt(c.getColumnIndexOrThrow("has_date")));
		assertEquals("http://example.test/big.jpg", get(c, "media_link"));
		// The thumbnail is the nested media:thumbnail, while media_link is the media:content url.
		assertEquals("http://example.test/small.jpg", get(c, "thumb"));

		c.moveToNext();
		assertEquals("Second", get(c, "title"));
		assertEquals("http://example.test/second", get(c, "link"));
		assertEquals("Plain", get(c, "description"));
		// the item image url follows the enclosure; the whitespace of <image> does not clear it
		assertEquals("http://example.test/item.png", get(c, "thumb"));
		// With no pubDate, has_date is 0 and the date stored is the entry's fetch time.
		assertEquals(0, c.getInt(c.getColumnIndexOrThrow("has_date")));
		assertEquals(entry.fetchedDate, get(c, "pubdate"));
		c.close();
	}

	private static String get(Cursor c, String column) {
		return c.getString(c.getColumnIndexOrThrow(column));
	}
}
