/*
 * Covers Radio52972, opened the way the dashboard opens it, with two stations, Harbour Radio and
 * Valley Radio. Setup opens the activity and pumps once. Only the track-info test starts the local
 * web server, and close() stops it after each test. playRow taps a row and waits for playback; the
 * tests then check the service, views, toasts, dialogs, intents and preferences. The cancel test
 * holds the lookup's background work in a list, so the cancel happens before the fetch can run.
 */
package com.mivorio.dev130378.app269106;

import static com.mivorio.dev130378.app269106.AppHost.contextMenu;
import static com.mivorio.dev130378.app269106.AppHost.idle;
import static com.mivorio.dev130378.app269106.AppHost.idleFor;
import static com.mivorio.dev130378.app269106.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Radio52972 as the dashboard opens it, with the manifest's services and stubs/web on the local
 * web server (stations under radio52972/, their Shoutcast status pages at one/7.html, two/7.html).
 */
@RunWith(RobolectricTestRunner.class)
public class Radio52972Test {
	private AppHost host;
	private Radio52972 radio;

	@Before
	public void open() throws Exception {
		host = new AppHost();
		radio = host.openFromDashboard(Radio52972.class).get();
		// A single pump runs the start-up work posted by the activity before any test begins.
		host.pump();
	}

	@After
	public void close() {
		// Runs after each test; trackInfoShowsTheStationsShoutcastStatus starts the server and the
		// other tests do not.
		AppHost.stopWebServer();
	}

	/**
	 * Looked up on each call rather than stored in a field.
	 */
	private AudioService service() {
		return host.service(AudioService.class);
	}

	private void playRow(final int row) throws Exception {
		final ListView list = radio.getListView();
		// Passes the row's child view, with position and id both set to row.
		list.performItemClick(list.getChildAt(row), row, row);
		// The playUntil result is not asserted; callers check the playback state themselves.
		host.playUntil(() -> service().isPlaying());
	}

	@Test
	public void listsItsStations() {
		final ListView list = radio.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Harbour Radio", ((AudioItem) list.getAdapter().getItem(0)).getTitle());
		// Row 1 is read from its drawn text1 view, so the row layout is checked as well as the
		// adapter.
		assertEquals("Valley Radio", text(list.getChildAt(1), android.R.id.text1));
	}

	@Test
	public void tapPlaysPauseBlinksAndStopStops() throws Exception {
		playRow(1);
		assertEquals(PlaybackState.Playing, service().getState());
		// The expected URI fixes the server port at 8765.
		assertEquals("http://127.0.0.1:8765/radio52972/two", service().getCurrentItem().getUri());
		assertEquals("Valley Radio", text(radio, R.id.track_title));
		idleFor(3000);
		// After 3000 ms of clock, the pattern accepts 3 to 9 seconds.
		assertTrue(text(radio, R.id.time_current), text(radio, R.id.time_current).matches("0:0[3-9]"));

		radio.findViewById(R.id.pause).performClick();
		host.pump();
		assertEquals(PlaybackState.Paused, service().getState());
		final View time = radio.findViewById(R.id.time_current);
		idleFor(500);
		// Records one phase and checks that it flips 500 ms later, without fixing which phase
		// comes first.
		final int first = time.getVisibility();
		idleFor(500);
		assertTrue(first != time.getVisibility());

		radio.findViewById(R.id.stop).performClick();
		host.pump();
		assertEquals(PlaybackState.Stopped, service().getState());
		// Right after stop, the time view is visible and reset to 0:00.
		assertEquals(View.VISIBLE, time.getVisibility());
		assertEquals("0:00", text(radio, R.id.time_current));
	}

	@Test
	public void nextAndPreviousMoveThroughTheStations() throws Exception {
		playRow(0);
		radio.findViewById(R.id.next).performClick();
		host.pump();
		assertEquals("Valley Radio", service().getCurrentItem().getTitle());
		radio.findViewById(R.id.prev).performClick();
		host.pump();
		assertEquals("Harbour Radio", service().getCurrentItem().getTitle());
	}

	@Test
	public void trackInfoShowsTheStationsShoutcastStatus() throws Exception {
		// The status pages must be served for this lookup; close() stops the server afterwards.
		AppHost.startWebServer();
		contextMenu(radio, 0, R.string.audio_context_menu_track_info);
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		assertTrue(progress.isShowing());
		// Waits for the info stage, after which the latest dialog is the info dialog.
		assertTrue(host.pump(5000, () -> radio.showingTrackInfo));
		final Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		final String title = text(info, R.id.title_text);
		// The title starts with the station and ends with the song from its status page.
		assertTrue(title, title.startsWith("Harbour Radio") && title.endsWith("Harbour Band - Low Tide"));
		final String status = text(info, R.id.shoutcast_text);
		assertTrue(status, status.contains("21 listeners (17 unique)") && status.contains("128 kbps")
				&& status.contains("35 peak listeners"));
		assertEquals("Songs from the harbour", text(info, R.id.description_text));
		// The lookup state is cleared once the info is shown.
		assertNull(radio.trackInfoTask);
		assertNull(radio.pendingTrackItem);
	}

	@Test
	public void shareSendsTheStationAsText() {
		contextMenu(radio, 1, R.string.audio_context_menu_share);
		final Intent send = shadowOf(radio).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Listening to Valley Radio http://127.0.0.1:8765/radio52972/two", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void optionsMenuStopsKeepsModesAndGoesHome() throws Exception {
		playRow(0);
		shadowOf(radio).clickMenuItem(R.id.stop);
		host.pump();
		assertEquals(PlaybackState.Stopped, service().getState());

		shadowOf(radio).clickMenuItem(R.id.shuffle_mode_on);
		shadowOf(radio).clickMenuItem(R.id.repeat_mode_all);
		assertEquals("SHUFFLE", radio.getSharedPreferences("com.mivorio.dev130378.app269106.AudioActivity", Context.MODE_PRIVATE)
				.getString("PLAYLIST_MODE", null));
		assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());
		assertEquals("ALL_TRACKS", radio.getSharedPreferences("com.mivorio.dev130378.app269106.AudioActivity", Context.MODE_PRIVATE)
				.getString("REPEAT_MODE", null));

		shadowOf(radio).clickMenuItem(R.id.goto_current_track);
		// Row 0 was played and then stopped, and go-to-current-track still selects row 0.
		assertEquals(0, radio.getListView().getSelectedItemPosition());

		shadowOf(radio).clickMenuItem(R.id.about);
		// The About dialog only appears after idling.
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(radio).clickMenuItem(android.R.id.home);
		assertEquals(Dashboard_000.class.getName(), shadowOf(radio).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cancellingTheLookupDropsItAndShowsNoInfo() throws Exception {
		final List<Runnable> background = new ArrayList<Runnable>();
		// Background runnables are collected instead of run, so the lookup cannot finish before it
		// is cancelled.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		contextMenu(radio, 0, R.string.audio_context_menu_track_info);
		// The field is cast to AsyncTask so the test can check isCancelled after the dialog is
		// cancelled.
		final AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) radio.trackInfoTask;
		final Dialog progress = ShadowDialog.getLatestDialog();
		progress.cancel();
		idle();
		assertTrue(task.isCancelled());
		assertNull(radio.trackInfoTask);
		assertNull(radio.pendingTrackItem);
		assertFalse(progress.isShowing());
		// The held work runs only after the cancel; the pump then delivers whatever it posts, and
		// the info must still not show.
		for (final Runnable run : background) {
			run.run();
		}
		host.pump();
		assertFalse(radio.showingTrackInfo);
	}

	@Test
	public void aMissingOrBadStatusPageIsNotAskedForAgain() throws Exception {
		final AudioItem station = radio.playlist.getItem(1);
		// onError with -2 leaves lastBadHtml unset, while -3 records the station URI in it.
		new TrackListener(radio, station).onError(station.getUri(), -2);
		assertNull(radio.lastBadHtml);
		new TrackListener(radio, station).onError(station.getUri(), -3);
		assertEquals(station.getUri(), radio.lastBadHtml);

		// the next lookup shows the station's own details without a status query
		contextMenu(radio, 1, R.string.audio_context_menu_track_info);
		// No task is created, because the station URI was recorded.
		assertNull(radio.trackInfoTask);
		idle();
		// After idling, the info dialog appears, built from the station's own data alone.
		assertTrue(radio.showingTrackInfo);
		final Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Valley Radio", text(info, R.id.title_text));
		assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
	}

	@Test
	public void trackInfoWithNoPendingItemReportsAnError() {
		// No pending item is set, so the lookup shows the error toast and no info dialog.
		radio.showDialog(3);
		idle();
		assertEquals(radio.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
		assertFalse(radio.showingTrackInfo);
	}

	@Test
	public void goToCurrentTrackSelectsThePlayingRowShuffleTogglesAndRepeatSteps() throws Exception {
		// The same go-to, shuffle and repeat checks as the other radio tests, here on row 1.
		shadowOf(radio).clickMenuItem(R.id.goto_current_track);
		assertEquals(radio.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
		playRow(1);
		assertTrue(service().isPlaying());
		shadowOf(radio).clickMenuItem(R.id.goto_current_track);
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
