/*
 * Exercises Radio52971 under Robolectric, opened the way the dashboard opens it, with three
 * stations served from the local web server under STATIONS. Setup starts the server, opens the
 * activity and waits until it has bound to the audio service. Tests then drive rows, buttons,
 * context items and the options menu, and check the service state, views, toasts, dialogs, intents
 * and preferences. Track info runs as a ProgressDialog followed by an info AlertDialog, and
 * showsTrackInfo waits for the second stage.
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
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Radio52971 as the dashboard opens it, its live stations built from its arrays (stubs/web/radio52971). */
@RunWith(RobolectricTestRunner.class)
public class Radio52971Test {
	/**
	 * Base URL of the station files; the station URIs used here are this plus one, two and three.
	 */
	private static final String STATIONS = AppHost.WEB + "radio52971/";
	/**
	 * Used for string resources and the shared preferences, without going through the activity.
	 */
	private Application app;
	private AppHost host;
	private Radio52971 radio;

	@Before
	public void openFromDashboard() throws Exception {
		AppHost.startWebServer();
		app = RuntimeEnvironment.getApplication();
		host = new AppHost();
		radio = host.openFromDashboard(Radio52971.class).get();
		// Tests that call the service need the binding first, so setup waits until isServiceBound
		// is set.
		assertTrue(host.pump(5000, () -> radio.isServiceBound));
	}

	private String title(int position) {
		return ((AudioItem) radio.getListAdapter().getItem(position)).getTitle();
	}

	/**
	 * ProgressDialog extends AlertDialog, so the dialog check alone would pass while the lookup is
	 * still running; showingTrackInfo is what marks the info stage.
	 */
	private boolean showsTrackInfo() throws Exception {
		return host.pump(10000, () -> radio.showingTrackInfo && ShadowDialog.getLatestDialog() instanceof AlertDialog);
	}

	@Test
	public void listsItsStations() {
		assertEquals(3, radio.getListAdapter().getCount());
		assertEquals(Arrays.asList("Radio Jazz", "Radio Folk", "Radio Talk"), Arrays.asList(title(0), title(1), title(2)));
		// The playlist holds the URI, and row 0 maps to STATIONS plus one.
		assertEquals(STATIONS + "one", radio.playlist.getItemUri(0));
	}

	@Test
	public void tapPlaysWithTitleAndRunningTimePauseBlinksStopStops() throws Exception {
		final AudioService service = host.service(AudioService.class);
		// Calls the ListView directly with a null view; position and id are both 0.
		radio.getListView().performItemClick(null, 0, 0);
		assertTrue(host.playUntil(() -> service.isPlaying()));
		assertEquals("Radio Jazz", text(radio, R.id.track_title));
		// 2100 ms of clock is two full seconds plus a margin, so the time reads exactly 0:02.
		idleFor(2100);
		assertEquals("0:02", text(radio, R.id.time_current));

		radio.findViewById(R.id.pause).performClick();
		// Uses playUntil because the state change goes through the service.
		assertTrue(host.playUntil(() -> service.isPaused()));
		idleFor(500);
		assertEquals(View.INVISIBLE, radio.findViewById(R.id.time_current).getVisibility());
		idleFor(500);
		assertEquals(View.VISIBLE, radio.findViewById(R.id.time_current).getVisibility());

		radio.findViewById(R.id.stop).performClick();
		assertTrue(host.playUntil(() -> service.isStopped()));
		assertEquals("0:00", text(radio, R.id.time_current));
		assertEquals(View.VISIBLE, radio.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void nextAndPreviousMoveAlongTheList() throws Exception {
		final AudioService service = host.service(AudioService.class);
		radio.getListView().performItemClick(null, 0, 0);
		assertTrue(host.playUntil(() -> service.isPlaying()));
		radio.findViewById(R.id.next).performClick();
		// Both the title view and isPlaying must hold, so the wait lasts until the next station is
		// actually playing.
		assertTrue(host.playUntil(() -> "Radio Folk".equals(text(radio, R.id.track_title)) && service.isPlaying()));
		radio.findViewById(R.id.prev).performClick();
		assertTrue(host.playUntil(() -> "Radio Jazz".equals(text(radio, R.id.track_title)) && service.isPlaying()));
	}

	@Test
	public void trackInfoOnALiveStationShowsSongBitrateAndListenersFromItsStatusPage() throws Exception {
		contextItem(radio, 6, 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(showsTrackInfo());
		Dialog info = ShadowDialog.getLatestDialog();
		// The title text is the station title, a blank line, then the current song from the status
		// page.
		assertEquals("Radio Jazz\n\nJazz Artist - Blue Song", text(info, R.id.title_text));
		// Exact text: one status value per line, in this order.
		assertEquals("Stream is online\n7 listeners (5 unique)\n25 peak listeners\n100 max listeners\n128 kbps",
				text(info, R.id.shoutcast_text));
		// The artist view is hidden for a live station.
		assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
		// Both lookup fields are cleared once the lookup has finished.
		assertNull(radio.pendingTrackInfoItem);
		assertNull(radio.trackInfoLoadTask);
	}

	@Test
	public void shareSendsTheStation() {
		contextItem(radio, 4, 1);
		Intent share = shadowOf(radio).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Radio Folk " + STATIONS + "two", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void optionsMenuStopsAndKeepsShuffleAndRepeat() throws Exception {
		final AudioService service = host.service(AudioService.class);
		// Row 1 is played first so that stop has something to stop; the stop click is asserted as
		// handled.
		radio.getListView().performItemClick(null, 1, 1);
		assertTrue(host.playUntil(() -> service.isPlaying()));
		assertTrue(shadowOf(radio).clickMenuItem(R.id.stop));
		assertTrue(host.playUntil(() -> service.isStopped()));

		shadowOf(radio).clickMenuItem(R.id.shuffle_mode_on);
		shadowOf(radio).clickMenuItem(R.id.repeat_mode_all);
		// The file is named after AudioActivity and holds the modes as enum names.
		SharedPreferences prefs = app.getSharedPreferences("com.mivorio.dev130378.app269106.AudioActivity", Context.MODE_PRIVATE);
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
		assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());
	}

	@Test
	public void missingStatusPageIsRecordedAndLaterLookupsSkipIt() throws Exception {
		// Row 2's status page fails, and lastHtml is set to its URL to record that.
		contextItem(radio, 6, 2);
		assertTrue(host.pump(10000, () -> (STATIONS + "three").equals(radio.lastHtml)));
		// the empty result after the error ends the wait with the station's own info
		assertTrue(showsTrackInfo());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(radio.showingTrackInfo);
		// The second lookup skips the recorded page, so the dialog shows only the title and hides
		// the status view.
		contextItem(radio, 6, 2);
		assertTrue(showsTrackInfo());
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Radio Talk", text(info, R.id.title_text));
		assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
	}

	@Test
	public void cancellingGettingTrackInfoDropsTheLookup() throws Exception {
		contextItem(radio, 6, 0);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// Calls the cancel listener directly instead of cancelling the dialog, so the listener's
		// own clearing of both fields is what gets tested.
		shadowOf(progress).getOnCancelListener().onCancel(progress);
		assertNull(radio.trackInfoLoadTask);
		assertNull(radio.pendingTrackInfoItem);
		// A real sleep gives the background fetch time to finish; the pump then runs any result
		// delivery, which must not show the info dialog.
		Thread.sleep(500);
		host.pump();
		assertFalse(radio.showingTrackInfo);
	}

	@Test
	public void gettingTrackInfoWithNoPendingItemToastsTheError() {
		// No pending item was set, so dialog 3 fails and shows the unable_to_get_track_info toast.
		radio.showDialog(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void goToCurrentTrackSelectsThePlayingRowShuffleTogglesAndRepeatSteps() throws Exception {
		// Go-to-current-track first toasts with nothing playing; once row 2 plays it selects row
		// 2. Then shuffle toggles and repeat steps through its three states.
		shadowOf(radio).clickMenuItem(R.id.goto_current_track);
		assertEquals(app.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
		final AudioService service = host.service(AudioService.class);
		radio.getListView().performItemClick(null, 2, 2);
		assertTrue(host.playUntil(() -> service.isPlaying()));
		shadowOf(radio).clickMenuItem(R.id.goto_current_track);
		assertEquals(2, radio.getListView().getSelectedItemPosition());

		final View shuffle = radio.findViewById(R.id.indicator_shuffle_box);
		shuffle.performClick();
		assertEquals(app.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		assertEquals(PlayOrder.SHUFFLE, radio.playlist.getPlayOrder());
		shuffle.performClick();
		assertEquals(app.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
		assertEquals(PlayOrder.SEQUENTIAL, radio.playlist.getPlayOrder());

		final View repeat = radio.findViewById(R.id.indicator_repeat_box);
		repeat.performClick();
		assertEquals(app.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
		assertEquals(RepeatMode.ONE_TRACK, radio.playlist.getRepeatMode());
		repeat.performClick();
		assertEquals(app.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
		assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());
		repeat.performClick();
		assertEquals(app.getString(R.string.repeat_is_off), ShadowToast.getTextOfLatestToast());
		assertEquals(RepeatMode.OFF, radio.playlist.getRepeatMode());
	}
}
