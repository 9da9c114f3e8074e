/*
 * Robolectric tests open Radio32250 through the dashboard and check its two stations, playback and
 * stepping, sharing, the track-info lookup, and the options and mode controls. The web server is
 * started only by the tests that need a status page, and the After hook stops it after every test.
 * list() measures and lays out the ListView so that getChildAt returns row views. contextItem
 * long-presses such a row, then clicks the entry of the resulting dialog whose text equals the
 * given string resource.
 */
package com.mivorio.dev130378.app269106;

import static com.mivorio.dev130378.app269106.AppHost.idleFor;
import static com.mivorio.dev130378.app269106.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Radio32250 as the dashboard opens it, playing and looking up its stations on stubs/web. */
@RunWith(RobolectricTestRunner.class)
public class Radio32250Test {
	/**
	 * URI of the second station. It is expected both in the share text and as the recorded failing
	 * status URL.
	 */
	private static final String TWO = AppHost.WEB + "radio32250/two";
	private AppHost host;
	private Radio32250 radio;

	@Before
	public void open() throws Exception {
		host = new AppHost();
		radio = host.openFromDashboard(Radio32250.class).get();
		// Lets the screen finish its start-up work before any test looks at the list.
		host.pump();
	}

	@After
	public void stopWebServer() {
		// Stopped after every test, although only the status-page tests start it.
		AppHost.stopWebServer();
	}

	private ListView list() {
		ListView list = radio.getListView();
		// A ListView creates row views only during layout. Without this 480 by 800 pass,
		// getChildAt would find no rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	/** Long-presses row position and picks the context menu item with that title. */
	private void contextItem(int position, int titleId) throws Exception {
		ListView list = list();
		// Robolectric shows the context menu as an AlertDialog, which is read back as the latest
		// dialog.
		assertTrue(list.showContextMenuForChild(list.getChildAt(position)));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Matched by the resource string, so the test does not depend on item order.
			if (items.getAdapter().getItem(i).toString().equals(radio.getString(titleId))) {
				items.performItemClick(null, i, i);
				// Runs the work the click queued before the caller checks the result.
				host.pump();
				return;
			}
		}
		// Reached only if no entry has the wanted title.
		throw new AssertionError("no context menu item " + radio.getString(titleId));
	}

	@Test
	public void opensFromTheDashboardAndListsItsStations() {
		ListView list = list();
		assertEquals(2, list.getCount());
		assertEquals("Five FM", text(list.getChildAt(0), android.R.id.text1));
		// The second row's subtitle comes from text2.
		assertEquals("Jazz from the archive", text(list.getChildAt(1), android.R.id.text2));
	}

	@Test
	public void tapPlaysPauseBlinksTheTimeAndStopStops() throws Exception {
		final AudioService service = host.service(AudioService.class);
		ListView list = list();
		list.performItemClick(list.getChildAt(0), 0, 0);
		host.pump();
		idleFor(100); // the player prepares in 50 ms
		assertEquals(PlaybackState.Playing, service.getState());
		idleFor(3000);
		assertEquals("Five FM", text(radio, R.id.track_title));
		// The regex accepts 0:02 to 0:04, leaving slack around the 3000 ms of idle time.
		assertTrue(text(radio, R.id.time_current), text(radio, R.id.time_current).matches("0:0[2-4]"));

		radio.findViewById(R.id.pause).performClick();
		assertTrue(host.pump(2000, () -> service.getState() == PlaybackState.Paused));
		View time = radio.findViewById(R.id.time_current);
		idleFor(500);
		int first = time.getVisibility();
		idleFor(500);
		// The time view's visibility must change between two samples 500 ms apart while paused.
		assertFalse(first == time.getVisibility());

		radio.findViewById(R.id.stop).performClick();
		assertTrue(host.pump(2000, () -> service.getState() == PlaybackState.Stopped));
		// A second after stop, the time stays visible and reads 0:00, so the blinking has stopped.
		idleFor(1000);
		assertEquals(View.VISIBLE, time.getVisibility());
		assertEquals("0:00", text(radio, R.id.time_current));
	}

	@Test
	public void nextAndPreviousMoveThroughTheStations() throws Exception {
		final AudioService service = host.service(AudioService.class);
		list().performItemClick(list().getChildAt(0), 0, 0);
		host.pump();
		radio.findViewById(R.id.next).performClick();
		host.pump();
		// Next moves from row 0 to row 1. Titles are compared with the adapter's items rather than
		// with literal names.
		assertEquals(((AudioItem) radio.getListAdapter().getItem(1)).getTitle(), service.getCurrentItem().getTitle());
		radio.findViewById(R.id.prev).performClick();
		host.pump();
		assertEquals(((AudioItem) radio.getListAdapter().getItem(0)).getTitle(), service.getCurrentItem().getTitle());
	}

	@Test
	public void trackInfoOnALiveStationShowsTheStatusPage() throws Exception {
		// Started here so that the station's status page can be fetched.
		AppHost.startWebServer();
		contextItem(0, R.string.audio_context_menu_track_info);
		// Done once the latest dialog is an AlertDialog holding shoutcast_text, meaning the info
		// dialog has replaced the progress dialog.
		assertTrue(host.pump(5000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text) != null));
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertTrue(text(info, R.id.title_text).endsWith("Five Band - Morning Song"));
		String status = text(info, R.id.shoutcast_text);
		assertTrue(status, status.contains("96 kbps") && status.contains("7 listeners (5 unique)"));
		// The description comes from the station entry and is shown together with the status.
		assertEquals("Hits around the clock", text(info, R.id.description_text));
	}

	@Test
	public void shareStartsASendIntent() throws Exception {
		contextItem(1, R.string.audio_context_menu_share);
		Intent sent = shadowOf(radio).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("Listening to Five Jazz " + TWO, sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aMissingStatusPageIsRememberedAndTheNextLookupSkipsIt() throws Exception {
		AppHost.startWebServer();
		contextItem(1, R.string.audio_context_menu_track_info);
		// The lookup for station two must end with its URL recorded as bad.
		assertTrue(host.pump(5000, () -> TWO.equals(radio.mLastBadHtml)));

		ShadowDialog.getLatestDialog().cancel();
		host.pump();
		// Cancelling the dialog clears the item whose info was being looked up.
		assertNull(radio.trackInfoItem);
		// The second lookup skips the recorded page and shows only the station title, with the
		// Shoutcast section hidden.
		contextItem(1, R.string.audio_context_menu_track_info);
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals("Five Jazz", text(info, R.id.title_text));
		assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
	}

	@Test
	public void cancellingTheLookupShowsNoInfoAndNoPendingItemShowsTheErrorToast() throws Exception {
		contextItem(0, R.string.audio_context_menu_track_info);
		Dialog progress = ShadowDialog.getLatestDialog();
		progress.cancel();
		// Without a started server, the lookup is cancelled after the host is pumped for up to
		// 1000 ms with no condition.
		host.pump(1000, null);
		assertNull(radio.trackInfoTask);
		// No other dialog appeared after the cancel, so no info was shown.
		assertTrue(ShadowDialog.getLatestDialog() == progress);

		// With no pending item, showing dialog 3 only leads to the failure toast.
		radio.showDialog(3);
		host.pump();
		assertEquals(radio.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void optionsMenuStopsKeepsTheModesAndLeadsToAboutAndHome() throws Exception {
		AudioService service = host.service(AudioService.class);
		ListView list = list();
		list.performItemClick(list.getChildAt(1), 1, 1);
		host.pump();
		idleFor(100);
		assertEquals(PlaybackState.Playing, service.getState());
		// Menu clicks go through Robolectric's shadow, which calls the activity's option handling.
		shadowOf(radio).clickMenuItem(R.id.stop);
		host.pump();
		assertEquals(PlaybackState.Stopped, service.getState());

		shadowOf(radio).clickMenuItem(R.id.shuffle_mode_on);
		shadowOf(radio).clickMenuItem(R.id.repeat_mode_all);
		SharedPreferences modes = radio.getSharedPreferences("com.mivorio.dev130378.app269106.AudioActivity", 0);
		assertEquals("SHUFFLE", modes.getString("PLAYLIST_MODE", null));
		assertEquals("ALL_TRACKS", modes.getString("REPEAT_MODE", null));
		// Repeat mode is read from the service's playlist, which must match what was saved in the
		// preferences.
		assertEquals(RepeatMode.ALL_TRACKS, service.getPlaylist().getRepeatMode());

		shadowOf(radio).clickMenuItem(R.id.goto_current_track);
		// Row 1 was played, so row 1 is selected.
		assertEquals(1, list.getSelectedItemPosition());
		shadowOf(radio).clickMenuItem(R.id.about);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(radio).clickMenuItem(android.R.id.home);
		assertEquals(Dashboard_000.class.getName(), shadowOf(radio).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void goToCurrentTrackSelectsThePlayingRowShuffleTogglesAndRepeatSteps() throws Exception {
		shadowOf(radio).clickMenuItem(R.id.goto_current_track);
		// Before anything plays, the option only shows a toast.
		assertEquals(radio.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
		AudioService service = host.service(AudioService.class);
		ListView list = list();
		list.performItemClick(list.getChildAt(1), 1, 1);
		host.pump();
		idleFor(100);
		assertEquals(PlaybackState.Playing, service.getState());
		shadowOf(radio).clickMenuItem(R.id.goto_current_track);
		assertEquals(1, list.getSelectedItemPosition());

		View shuffle = radio.findViewById(R.id.indicator_shuffle_box);
		// Shuffle toggles on and off with a toast each time.
		shuffle.performClick();
		assertEquals(radio.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		assertEquals(PlayOrder.SHUFFLE, radio.playlist.getPlayOrder());
		shuffle.performClick();
		assertEquals(radio.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
		assertEquals(PlayOrder.SEQUENTIAL, radio.playlist.getPlayOrder());

		View repeat = radio.findViewById(R.id.indicator_repeat_box);
		// Repeat steps ONE_TRACK, ALL_TRACKS, then OFF, with a toast for each step.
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
