/*
 * Robolectric tests open Radio32248 through the dashboard and check its station list, the playback
 * buttons, the options menu, the two context-menu actions and the track-info lookup. Setup starts
 * the web server and registers a receiver that records each PlaylistManager broadcast, with its
 * prefix stripped, into managerBroadcasts. It then opens the screen, which open() accepts only
 * once the audio service is bound, three rows are listed and PLAYLIST_SAVED has been seen. Tests
 * drive the screen through contextItem and option and compare the recorded broadcasts in order.
 * The After hook resets ShadowPausedAsyncTask because one test replaces its executor.
 */
package com.mivorio.dev130378.app269106;

import static com.mivorio.dev130378.app269106.AppHost.idleFor;
import static com.mivorio.dev130378.app269106.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Radio32248 as the dashboard opens it, against its stations in stubs/web/radio32248. */
@RunWith(RobolectricTestRunner.class)
public class Radio32248Test {
	/**
	 * Prefix shared by the manager's broadcast actions; the receiver cuts it off, so the list
	 * holds short names such as "PLAYLIST_SAVED".
	 */
	private static final String MANAGER = "com.mivorio.dev130378.app269106.Radio32248.PlaylistManager.broadcast.";
	/**
	 * URI of the first station, compared with playlist item 0 and passed as the failing URL to
	 * onError.
	 */
	private static final String ONE = "http://127.0.0.1:8765/radio32248/one";
	/**
	 * Appended to by the receiver on the main looper; tests clear it before an action so that only
	 * the broadcasts after that action are compared.
	 */
	private final List<String> managerBroadcasts = new ArrayList<String>();
	private AppHost host;
	private Radio32248 radio;
	/**
	 * Kept so that a test can recreate the activity, as a rotation does; open() replaces it on
	 * each call.
	 */
	private ActivityController<Radio32248> controller;

	@Before
	public void openFromTheDashboard() throws Exception {
		// Started before the screen opens, because open() only succeeds once the stations are
		// listed.
		AppHost.startWebServer();
		host = new AppHost();
		final IntentFilter filter = new IntentFilter();
		// Only these five actions are registered, so the ordered assertions see no other
		// broadcast.
		for (final String b : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
			filter.addAction(MANAGER + b);
		}
		// A filter accepts an intent only if the filter lists every category the intent carries,
		// so broadcasts sent with the default category still match.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				// For example, MANAGER + "PLAYLIST_EXPANDED" is recorded as "PLAYLIST_EXPANDED".
				managerBroadcasts.add(intent.getAction().substring(MANAGER.length()));
			}
		}, filter);
		radio = open();
	}

	@After
	public void restoreAsyncTasks() {
		// Undoes the executor override from the cancelling test, so that later tests run their
		// tasks normally.
		ShadowPausedAsyncTask.reset();
	}

	private Radio32248 open() throws Exception {
		controller = host.openFromDashboard(Radio32248.class);
		final Radio32248 screen = controller.get();
		// The assertion needs pump to report this condition as met within its 10000 bound. Waiting
		// for PLAYLIST_SAVED means the list has been stored before any test reopens the screen.
		assertTrue(host.pump(10000, () -> screen.audioService != null && screen.getListAdapter() != null
				&& screen.getListAdapter().getCount() == 3 && managerBroadcasts.contains("PLAYLIST_SAVED")));
		return screen;
	}

	/** Long-press on a row, then the menu item with that title. */
	private void contextItem(final String title, final int row) {
		final ListView list = radio.getListView();
		final ContextMenuBuilder menu = new ContextMenuBuilder(radio);
		// The context menu is built for the row's own view, with the row as both position and id.
		radio.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list.getAdapter().getView(row, null, list), row, row));
		// Checks that the menu has exactly these two titles in this order, which the index choice
		// below depends on.
		assertEquals(Arrays.asList("Track info", "Share"), Arrays.asList(menu.getItem(0).getTitle().toString(), menu.getItem(1).getTitle().toString()));
		// "Share" picks item 1. Any other title picks item 0, Track info.
		assertTrue(radio.onContextItemSelected(menu.getItem(title.equals("Share") ? 1 : 0)));
	}

	private boolean option(final int id) {
		// A bare menu item carrying only the id and an empty title. The screen must dispatch on
		// the id alone.
		return radio.onOptionsItemSelected(new ActionMenuItem(radio, 0, id, 0, 0, ""));
	}

	@Test
	public void listsTheStationsThatItsManagerExpandsSavesAndLoads() throws Exception {
		// The first open finds no stored list, so it expands the stations and then saves them.
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), managerBroadcasts);
		final ListView list = radio.getListView();
		final String[] titles = {"Radio32248 One", "Radio32248 Two", "Radio32248 Three"};
		for (int i = 0; i < 3; i++) {
			final View row = list.getAdapter().getView(i, null, list);
			assertEquals(titles[i], text(row, android.R.id.text1));
		}
		assertEquals(ONE, radio.playlist.getItem(0).getUri());
		// a return to the screen loads the saved list
		managerBroadcasts.clear();
		// On the second open, open() again waits for PLAYLIST_SAVED. The first broadcast, however,
		// must be PLAYLIST_LOADED and not NOT_LOADED.
		open();
		assertEquals("PLAYLIST_LOADED", managerBroadcasts.get(0));
	}

	@Test
	public void refreshReExpandsTheList() throws Exception {
		final MenuBuilder menu = new MenuBuilder(radio);
		radio.onCreateOptionsMenu(menu);
		// Refresh must be present in the menu the screen builds, not just handled by
		// onOptionsItemSelected.
		assertNotNull(menu.findItem(R.id.refresh));
		final Playlist before = radio.playlist;
		managerBroadcasts.clear();
		assertTrue(option(R.id.refresh));
		assertTrue(host.pump(10000, () -> managerBroadcasts.contains("PLAYLIST_SAVED")));
		// A refresh skips the load step: it re-expands and saves, and nothing else.
		assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), managerBroadcasts);
		// The expansion replaces the Playlist object rather than editing it in place.
		assertNotSame(before, radio.playlist);
		assertEquals(3, radio.getListAdapter().getCount());
	}

	@Test
	public void tapPlaysPauseBlinksAndStopStops() throws Exception {
		final ListView list = radio.getListView();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		final AudioService service = radio.audioService;
		assertTrue(host.playUntil(() -> service.isPlaying()));
		assertEquals("Radio32248 One", text(radio, R.id.track_title));
		// 3000 ms of idle time shows as "0:03".
		idleFor(3000);
		assertEquals("0:03", text(radio, R.id.time_current));
		assertEquals(View.VISIBLE, radio.findViewById(R.id.pause).getVisibility());

		radio.findViewById(R.id.pause).performClick();
		assertTrue(host.pump(5000, () -> service.isPaused()));
		final View time = radio.findViewById(R.id.time_current);
		final List<Integer> seen = new ArrayList<Integer>();
		// Sampling every 500 ms shows the paused time flipping on each tick, starting hidden:
		// INVISIBLE, VISIBLE, INVISIBLE, VISIBLE.
		for (int i = 0; i < 4; i++) {
			idleFor(500);
			seen.add(time.getVisibility());
		}
		assertEquals(Arrays.asList(View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE), seen);

		radio.findViewById(R.id.stop).performClick();
		assertTrue(host.pump(5000, () -> service.isStopped()));
		// Stop resets the time to 0:00 and shows Play again.
		assertEquals("0:00", text(radio, R.id.time_current));
		assertEquals(View.VISIBLE, radio.findViewById(R.id.play).getVisibility());
		idleFor(1000);
		// One second later the time is still visible, so the blinking ended with the stop.
		assertEquals(View.VISIBLE, time.getVisibility());
	}

	@Test
	public void optionsStopKeepTheModesAndLeadHome() throws Exception {
		final ListView list = radio.getListView();
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertTrue(host.playUntil(() -> radio.audioService.isPlaying()));
		assertTrue(option(R.id.stop));
		assertTrue(host.pump(5000, () -> radio.audioService.isStopped()));
		// The return values are not checked here. The modes are checked through the AudioActivity
		// preferences under PLAYLIST_MODE and REPEAT_MODE, and through the playlist.
		option(R.id.shuffle_mode_on);
		option(R.id.repeat_mode_all);
		assertEquals("SHUFFLE", radio.getSharedPreferences("com.mivorio.dev130378.app269106.AudioActivity", 0).getString("PLAYLIST_MODE", null));
		assertEquals("ALL_TRACKS", radio.getSharedPreferences("com.mivorio.dev130378.app269106.AudioActivity", 0).getString("REPEAT_MODE", null));
		assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());
		assertTrue(option(R.id.goto_current_track));
		// The playing station was row 1, so going to the current track selects row 1.
		assertEquals(1, list.getSelectedItemPosition());
		assertTrue(option(R.id.about));
		// The about option shows the dialog with id 0.
		assertNotNull(shadowOf(radio).getDialogById(0));
		assertTrue(option(android.R.id.home));
		// Home starts Dashboard_000.
		assertEquals(Dashboard_000.class.getName(), shadowOf(radio).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void playbackTheListAndTheInfoDialogSurviveARotation() throws Exception {
		// Taken from the host before playing, so the same service object is checked after the
		// activity is recreated.
		final AudioService service = host.service(AudioService.class);
		// A null view is enough, because the click is handled by position.
		radio.getListView().performItemClick(null, 0, 0);
		assertTrue(host.playUntil(() -> service.isPlaying()));
		contextItem("Track info", 0);
		assertTrue(host.pump(10000, () -> radio.showingTrackInfo));
		// recreate() gives a new activity instance. The checks below need it to keep the info
		// dialog showing and the service still playing.
		radio = controller.recreate().get();
		assertTrue(host.pump(10000, () -> radio.getListAdapter() != null && radio.getListAdapter().getCount() == 3));
		assertTrue(radio.showingTrackInfo);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(service.isPlaying());
	}

	@Test
	public void trackInfoShowsTheStationsStatusPage() throws Exception {
		contextItem("Track info", 0);
		// A progress dialog shows while the lookup runs.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(host.pump(10000, () -> radio.showingTrackInfo));
		// Once the info is showing, no dialog is registered under id 3.
		assertNull(shadowOf(radio).getDialogById(3));
		final Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		// The title text joins the station name and the song with two platform line separators.
		final String nl = System.getProperty("line.separator");
		assertEquals("Radio32248 One" + nl + nl + "Artist One - Song One",
				text(info, R.id.title_text));
		final String stats = text(info, R.id.shoutcast_text);
		// The whole status text is passed as the failure message, so a mismatch shows what was
		// parsed.
		assertTrue(stats, stats.contains("12 listeners (10 unique)") && stats.contains("128 kbps") && stats.contains("40 peak"));
		// The pending item is cleared once the info is shown.
		assertNull(radio.pendingItem);
	}

	@Test
	public void shareStartsASendIntent() {
		contextItem("Share", 2);
		final Intent share = shadowOf(radio).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Radio32248 Three http://127.0.0.1:8765/radio32248/three", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void cancellingGettingTrackInfoDropsTheLookup() {
		final List<Runnable> held = new ArrayList<Runnable>();
		// The held runnables are never run, so the lookup is still pending when its dialog is
		// cancelled.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(final Runnable command) {
				held.add(command);
			}
		});
		contextItem("Track info", 1);
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertNotNull(radio.infoTask);
		progress.cancel();
		// Idling the main looper runs the cancel handling before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(radio.infoTask);
		assertNull(radio.pendingItem);
		assertFalse(progress.isShowing());
		assertFalse(radio.showingTrackInfo);
	}

	@Test
	public void aMissingOrBadStatusPageIsNotAskedAgain() throws Exception {
		final AudioItem one = radio.playlist.getItem(0);
		// An error with -2 leaves lastHtml unset. Only the -3 call below records the URL.
		new TrackLoadListener(radio, one).onError(ONE, -2);
		assertNull(radio.lastHtml);
		new TrackLoadListener(radio, one).onError(ONE, -3);
		assertEquals(ONE, radio.lastHtml);
		// the next look-up of that station shows its title without asking the page
		contextItem("Track info", 0);
		// Because the URL is recorded, no lookup task is started for this station.
		assertNull(radio.infoTask);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(radio.showingTrackInfo);
		final Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Radio32248 One", text(info, R.id.title_text));
		// Without a status page, the info dialog hides the Shoutcast section and shows only the
		// station title.
		assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
	}

	@Test
	public void trackInfoWithNoPendingItemReportsTheFailure() {
		// With no pending item, showing dialog 3 still creates it. After idling, it is removed and
		// a failure toast is shown.
		radio.showDialog(3);
		assertNotNull(shadowOf(radio).getDialogById(3));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(radio.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(radio).getDialogById(3));
	}

	@Test
	public void goToCurrentTrackSelectsThePlayingRowShuffleTogglesAndRepeatSteps() throws Exception {
		// Before anything plays, going to the current track only shows a toast.
		assertTrue(option(R.id.goto_current_track));
		assertEquals(radio.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
		final ListView list = radio.getListView();
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertTrue(host.playUntil(() -> radio.audioService.isPlaying()));
		assertTrue(option(R.id.goto_current_track));
		assertEquals(2, list.getSelectedItemPosition());

		final View shuffle = radio.findViewById(R.id.indicator_shuffle_box);
		// Each click on the shuffle box toggles between SHUFFLE and SEQUENTIAL and shows a toast
		// for the new state.
		shuffle.performClick();
		assertEquals(radio.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		assertEquals(PlayOrder.SHUFFLE, radio.playlist.getPlayOrder());
		shuffle.performClick();
		assertEquals(radio.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
		assertEquals(PlayOrder.SEQUENTIAL, radio.playlist.getPlayOrder());

		final View repeat = radio.findViewById(R.id.indicator_repeat_box);
		// Starting from OFF, each click on the repeat box steps ONE_TRACK, then ALL_TRACKS, then
		// OFF again, with a matching toast each time.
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
