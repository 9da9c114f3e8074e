/*
 * Robolectric tests for Radio32247, whose two stations play without any server. AppHost's web
 * server is started only by the test that reads a real status page, while other lookups use a JDK
 * HttpServer on a free loopback port serving slow or missing pages. The @After method stops both
 * servers. run pumps, advances the clock and pumps again, so timed UI updates can be checked at
 * fixed points. Track info lookups are started either from the context menu or by setting
 * pendingInfoItem and calling showDialog(3).
 */
package com.mivorio.dev130378.app269106;

import static com.mivorio.dev130378.app269106.AppHost.contextItem;
import static com.mivorio.dev130378.app269106.AppHost.idleFor;
import static com.mivorio.dev130378.app269106.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Radio32247Test {
	/**
	 * URI of the first station, expected in the shared text.
	 */
	private static final String ONE = AppHost.WEB + "radio32247/one";

	private AppHost host;
	private Radio32247 radio;
	private HttpServer server;

	@Before
	public void openFromDashboard() throws Exception {
		host = new AppHost();
		radio = host.openFromDashboard(Radio32247.class).get();
		host.pump();
	}

	@After
	public void stopServers() {
		// The server is null unless the test called serve.
		if (server != null) {
			server.stop(0);
		}
		// Stops AppHost's shared server, which trackInfoShowsTheStationsShoutcastStatus starts.
		AppHost.stopWebServer();
	}

	/** A station of the test's own on a free loopback port; returns its stream URL. */
	private String serve(final HttpHandler handler) throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 asks for the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		// The "/" context answers every path, including "/station".
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/station";
	}

	/** Lets the clock run, so the player prepares and the time and blink runnables fire. */
	private void run(final long millis) throws Exception {
		host.pump();
		idleFor(millis);
		host.pump();
	}

	private static String dialogText(final Dialog dialog, final int id) {
		final TextView view = (TextView) dialog.findViewById(id);
		// Returns null for any view that is not VISIBLE, so assertNull on this result checks that
		// a field is hidden.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void listsItsStations() {
		final ListView list = radio.getListView();
		assertEquals(2, list.getCount());
		assertEquals("Radio One", ((AudioItem) list.getItemAtPosition(0)).getTitle());
		assertEquals("Radio Two", ((AudioItem) list.getItemAtPosition(1)).getTitle());
	}

	@Test
	public void tapPlaysPauseBlinksNextMovesStopStops() throws Exception {
		final AudioService service = host.service(AudioService.class);
		final ListView list = radio.getListView();
		list.performItemClick(null, 0, 0);
		// 3200 of clock time after the tap is enough for the player to prepare and the time to
		// read "0:03".
		run(3200);
		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals("Radio One", text(radio, R.id.track_title));
		assertEquals("0:03", text(radio, R.id.time_current));

		radio.findViewById(R.id.pause).performClick();
		run(100);
		assertEquals(PlaybackState.Paused, service.getState());
		final View time = radio.findViewById(R.id.time_current);
		run(500);
		assertEquals(View.INVISIBLE, time.getVisibility());
		run(500);
		assertEquals(View.VISIBLE, time.getVisibility());

		radio.findViewById(R.id.next).performClick();
		run(200);
		assertEquals("Radio Two", service.getCurrentItem().getTitle());
		radio.findViewById(R.id.prev).performClick();
		run(200);
		assertEquals("Radio One", service.getCurrentItem().getTitle());

		radio.findViewById(R.id.stop).performClick();
		run(100);
		assertEquals(PlaybackState.Stopped, service.getState());
		assertEquals("0:00", text(radio, R.id.time_current));
	}

	@Test
	public void trackInfoShowsTheStationsShoutcastStatus() throws Exception {
		AppHost.startWebServer();
		// Menu.FIRST + 5 is the track info entry, and Menu.FIRST + 3 is share.
		contextItem(radio, Menu.FIRST + 5, 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// The wait's result is not asserted. The following line checks that the info dialog is
		// shown.
		host.pump(10000, () -> radio.showingTrackInfo);
		final Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info instanceof AlertDialog && info.isShowing());
		assertEquals("Radio One\n\nArtist One - Song One", dialogText(info, R.id.title_text));
		final String status = dialogText(info, R.id.shoutcast_text);
		assertTrue(status, status.contains("12 listeners (30 unique)") && status.contains("128 kbps"));
		// The info dialog also shows the station's description.
		assertEquals("The first station", dialogText(info, R.id.description_text));
	}

	@Test
	public void cancellingGettingTrackInfoCancelsTheLookup() throws Exception {
		final CountDownLatch cancelled = new CountDownLatch(1);
		// The handler holds the request until the latch is released or 5 seconds pass, so the
		// lookup is still in flight when the dialog is cancelled.
		final String slow = serve(exchange -> {
			try {
				cancelled.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// answer now
			}
			// A status page that would show "Late - Song" if the lookup were not dropped.
			final byte[] page = "<html><body>1,1,1,1,1,64,Late - Song</body></html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		// Setting pendingInfoItem directly points the lookup at this local server instead of a
		// playlist row.
		radio.pendingInfoItem = new AudioItem(slow, "Slow", "", AudioType.STREAM);
		radio.showDialog(3);
		ShadowDialog.getLatestDialog().cancel();
		host.pump();
		// Releases the server only after the cancel, so its reply arrives late.
		cancelled.countDown();
		// With a null condition the pump runs through the whole 1500, which gives the late reply
		// time to arrive.
		host.pump(1500, null);
		assertFalse(radio.showingTrackInfo);
		assertNull(radio.pendingInfoItem);
		// No info dialog replaced the progress dialog, so the late reply was ignored.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void aMissingStatusPageIsRecordedAndTheInfoShownWithoutIt() throws Exception {
		final String gone = serve(exchange -> {
			// A length of -1 sends the 404 with no response body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		radio.pendingInfoItem = new AudioItem(gone, "Gone", "Off the air", AudioType.STREAM);
		radio.showDialog(3);
		host.pump(10000, () -> radio.showingTrackInfo);
		// The missing page's URL is recorded in lastInfoHtml, and the info is still shown without
		// a status.
		assertEquals(gone, radio.lastInfoHtml);
		final Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Gone", dialogText(info, R.id.title_text));
		assertNull(dialogText(info, R.id.shoutcast_text));
	}

	@Test
	public void trackInfoWithNoPendingItemSaysSo() throws Exception {
		radio.showDialog(3);
		host.pump();
		assertEquals(radio.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
		// removed: Robolectric's removeDialog forgets the dialog without dismissing it
		assertNull(shadowOf(radio).getDialogById(3));
	}

	@Test
	public void shareSendsTheStation() {
		contextItem(radio, Menu.FIRST + 3, 0);
		final Intent share = shadowOf(radio).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Radio One " + ONE, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void sharedTextNamesArtistAlbumAndYearInThatOrder() {
		// Swaps in a one-item playlist whose item has an artist, album and year, to check how the
		// shared text is built.
		radio.playlist = new Playlist("id", "name", "", null,
				Arrays.asList(new AudioItem(ONE, "Song", "", AudioType.STREAM, "Artist", "Album", "1999")),
				ExpansionMode.AUTOMATIC, PlayOrder.SEQUENTIAL, RepeatMode.OFF);
		contextItem(radio, Menu.FIRST + 3, 0);
		// The extra fields appear in parentheses, in the order artist, album, year, before the
		// URI.
		assertEquals("Listening to Song (Artist, Album, 1999) " + ONE,
				shadowOf(radio).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void optionsMenuKeepsModesAndHasNoRefreshForAPlainList() throws Exception {
		final MenuBuilder menu = new MenuBuilder(radio);
		radio.onCreateOptionsMenu(menu);
		assertNull(menu.findItem(R.id.refresh));
		// Menu items are built by hand here and passed straight to onOptionsItemSelected.
		radio.onOptionsItemSelected(new ActionMenuItem(radio, 0, R.id.shuffle_mode_on, 0, 0, "Shuffle"));
		radio.onOptionsItemSelected(new ActionMenuItem(radio, 0, R.id.repeat_mode_all, 0, 0, "Repeat all"));
		final android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("com.mivorio.dev130378.app269106.AudioActivity", Context.MODE_PRIVATE);
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
		assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());

		radio.getListView().performItemClick(null, 0, 0);
		run(200);
		radio.onOptionsItemSelected(new ActionMenuItem(radio, 0, R.id.stop, 0, 0, "Stop"));
		run(100);
		assertEquals(PlaybackState.Stopped, host.service(AudioService.class).getState());

		radio.onOptionsItemSelected(new ActionMenuItem(radio, 0, android.R.id.home, 0, 0, "Home"));
		assertEquals(Dashboard_000.class.getName(), shadowOf(radio).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void goToCurrentTrackSelectsThePlayingRowShuffleTogglesAndRepeatSteps() throws Exception {
		// The same menu item is used for both selections, before and during playback.
		final ActionMenuItem gotoCurrent = new ActionMenuItem(radio, 0, R.id.goto_current_track, 0, 0, "Go to current track");
		radio.onOptionsItemSelected(gotoCurrent);
		assertEquals(radio.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
		radio.getListView().performItemClick(null, 1, 1);
		run(200);
		assertEquals(PlaybackState.Playing, host.service(AudioService.class).getState());
		radio.onOptionsItemSelected(gotoCurrent);
		assertEquals(1, radio.getListView().getSelectedItemPosition());

		final View shuffle = radio.findViewById(R.id.indicator_shuffle_box);
		shuffle.performClick();
		assertEquals(radio.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		assertEquals(PlayOrder.SHUFFLE, radio.playlist.getPlayOrder());
		shuffle.performClick();
		assertEquals(radio.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
		assertEquals(PlayOrder.SEQUENTIAL, radio.playlist.getPlayOrder());

		final View repeat = radio.findViewById(R.id.indicator_repeat_box);
		repeat.performClick();
		assertEquals(radio.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
		assertEquals(RepeatMode.ONE_TRACK, radio.playlist.getRepeatMode());
		repeat.performClick();
		assertEquals(radio.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
		assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());
		repeat.performClick();
		assertEquals(radio.getString(R.string.repeat_is_off), ShadowToast.getTextOfLatestToast());
		assertEquals(RepeatMode.OFF, radio.playlist.getRepeatMode());
	}
}
