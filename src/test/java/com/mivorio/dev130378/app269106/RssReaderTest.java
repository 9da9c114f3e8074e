/*
 * Checks the RSS screen end to end against a local HttpServer that serves a temporary copy of
 * stubs/web. Each test opens the screen from its dashboard button, then hands the service intent
 * the activity recorded to a real RssService, pointed at the server. The test then idles the main
 * looper, so the list reflects the stored entries. Tests that rewrite feed.xml, stop the server or
 * pass a broken feed go through the same runStartedService step. The list is laid out by hand
 * before its rows are read.
 */
package com.mivorio.dev130378.app269106;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The RSS screen against stubs/web, served on a free loopback port (8765, the feed URL's port,
 * may be taken by another run): the service gets the feed URL with that port.
 */
@RunWith(RobolectricTestRunner.class)
public class RssReaderTest {
	/**
	 * Temporary copy of stubs/web, so tests can rewrite feed.xml without touching the source
	 * files.
	 */
	private File web;
	private HttpServer server;
	/**
	 * The port actually bound; it is set in startServer right after start and read by the handler
	 * when rewriting feed XML.
	 */
	private int port;
	private Application app;

	@Before
	public void startServer() throws Exception {
		AppHost.giveImageStreams();
		web = Files.createTempDirectory("web").toFile();
		for (File f : new File("stubs/web").listFiles()) {
			Files.copy(f.toPath(), new File(web, f.getName()).toPath());
		}
		// Port 0 lets the system pick a free loopback port, so parallel or repeated runs do not
		// collide on 8765.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The request path is resolved under the temp directory; anything that is not a
			// regular file gets a 404 with no body (length -1).
			File file = new File(web, exchange.getRequestURI().getPath());
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] body = Files.readAllBytes(file.toPath());
				if (file.getName().endsWith(".xml")) {
					body = new String(body, "UTF-8").replace("127.0.0.1:8765", "127.0.0.1:" + port).getBytes("UTF-8");
				}
				// .jpg files are served as image/jpeg and everything else as text/xml.
				exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".jpg") ? "image/jpeg" : "text/xml");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		port = server.getAddress().getPort();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** Opens the RSS screen from its dashboard button and lets the started fetch finish. */
	private Rss38891 openFromDashboard() {
		Intent started = AppHost.tapDashboard("Rss38891");
		assertEquals(Rss38891.class.getName(), started.getComponent().getClassName());
		Rss38891 rss = Robolectric.buildActivity(Rss38891.class, started).setup().get();
		runStartedService();
		return rss;
	}

	/** startService only records the intent: hand it to the real service. */
	private void runStartedService() {
		// Robolectric records startService without running it; this takes the most recent recorded
		// intent and first checks it carries the URL from the string resource.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(app.getString(R.string.Rss38891_rss_feed_url), intent.getStringExtra(RssService.EXTRA_URL));
		// The extra is overwritten with the local feed URL before the service runs, because the
		// resource URL names port 8765.
		intent.putExtra(RssService.EXTRA_URL, "http://127.0.0.1:" + port + "/feed.xml");
		// onHandleIntent is called directly, so the fetch and store finish on the test thread
		// before the looper is idled.
		Robolectric.buildIntentService(RssService.class, intent).create().get().onHandleIntent(intent);
		// Idling the main looper delivers whatever the service posted back, such as list updates
		// and toasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Replaces the first match of target in the served feed, then refreshes from the menu. */
	private void refreshWithTheFeedChanged(Rss38891 rss, String target, String replacement) throws Exception {
		File feed = new File(web, "feed.xml");
		String xml = new String(Files.readAllBytes(feed.toPath()), "UTF-8");
		// replaceFirst treats target as a regex; the targets and replacements used here contain no
		// regex or "$" characters, so they act literally.
		Files.write(feed.toPath(), xml.replaceFirst(target, replacement).getBytes("UTF-8"));
		shadowOf(rss).clickMenuItem(R.id.refresh);
		runStartedService();
	}

	private static ListView list(Rss38891 rss) {
		// The list is measured and laid out at 480x2000 so it creates child views; getChildAt
		// returns nothing until then.
		ListView list = (ListView) rss.findViewById(R.id.pull_refresh_list);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list;
	}

	private static String rowText(ListView list, int position, int id) {
		// Converts an adapter position into a child index; with nothing scrolled, position 1 is
		// child 1.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void opensFromDashboardAndListsTheFeedNewestFirstWithThumbnails() {
		ListView list = list(openFromDashboard());
		// Position 0 is the list header, so rows 1 and 2 are the feed entries, newest first.
		assertEquals(3, list.getCount()); // header + 2 entries
		assertEquals("Station turns ten", rowText(list, 1, R.id.title));
		assertEquals("Ten years on air: thank you for listening.", rowText(list, 1, R.id.summary));
		assertFalse(rowText(list, 1, R.id.date).isEmpty());
		assertEquals("New evening show", rowText(list, 2, R.id.title));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.thumbnail).getVisibility());
	}

	@Test
	public void refreshAfterTheFeedGainsAnItemShowsEachEntryOnce() throws Exception {
		Rss38891 rss = openFromDashboard();
		// A dated item is inserted before the first existing item; after the refresh it must come
		// first, and the two older entries must not be duplicated.
		refreshWithTheFeedChanged(rss, "<item>", "<item><title>Summer schedule</title>"
				+ "<link>http://127.0.0.1:8765/news/summer.html</link>"
				+ "<pubDate>Wed, 03 Jun 2026 08:00:00 GMT</pubDate></item>\n    <item>");

		ListView list = list(rss);
		Set<String> titles = new HashSet<String>();
		for (int i = 1; i < list.getCount(); i++) {
			titles.add(rowText(list, i, R.id.title));
		}
		// 4 rows minus the header leaves 3 entries, one per distinct title.
		assertEquals(3, list.getCount() - 1);
		assertEquals(new HashSet<String>(Arrays.asList("Summer schedule", "Station turns ten", "New evening show")), titles);
		assertEquals("Summer schedule", rowText(list, 1, R.id.title));
	}

	@Test
	public void tapOpensTheEntry() {
		Rss38891 rss = openFromDashboard();
		ListView list = list(rss);
		// Position 2 is the second entry, so the opened content screen takes its title from that
		// entry.
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		Intent started = shadowOf(rss).getNextStartedActivity();
		assertEquals(RSSClassicContentActivity.class.getName(), started.getComponent().getClassName());
		RSSClassicContentActivity content = Robolectric.buildActivity(RSSClassicContentActivity.class, started).setup().get();
		assertEquals("New evening show", content.getSupportActionBar().getTitle());
	}

	@Test
	public void longPressSharesTheLink() {
		Rss38891 rss = openFromDashboard();
		ListView list = list(rss);
		// The long-click listener is called directly, with the first entry's row and id.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Intent chooser = shadowOf(rss).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Only the start is checked, so text after the link is allowed; the port was rewritten by
		// the server.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://127.0.0.1:" + port + "/news/ten-years.html"));
	}

	@Test
	public void refreshWithTheServerStoppedShowsTheErrorToast() {
		Rss38891 rss = openFromDashboard();
		server.stop(0);
		// Nulling the field keeps stopServer from stopping the server a second time.
		server = null;
		assertNull(ShadowToast.getTextOfLatestToast());
		// Triggers the refresh through RefreshCallback instead of the menu; the service then fails
		// to connect.
		new RefreshCallback(rss).call();
		runStartedService();
		assertEquals(app.getString(R.string.rss_feed_error), ShadowToast.getTextOfLatestToast());
		// 3 rows means the header plus both stored entries survive the failed fetch.
		assertEquals(3, list(rss).getCount());
	}

	@Test
	public void refreshWithABrokenFeedKeepsTheStoredEntries() throws Exception {
		Rss38891 rss = openFromDashboard();
		// An extra </channel> after the first item breaks the nesting, so parsing fails after one
		// item has been read; the stored entries and their thumbnails must stay as they were.
		refreshWithTheFeedChanged(rss, "</item>", "</item></channel>");

		ListView list = list(rss);
		assertEquals(app.getString(R.string.rss_feed_error), ShadowToast.getTextOfLatestToast());
		assertEquals(3, list.getCount());
		assertEquals("Station turns ten", rowText(list, 1, R.id.title));
		assertEquals("New evening show", rowText(list, 2, R.id.title));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.thumbnail).getVisibility());
	}
}
