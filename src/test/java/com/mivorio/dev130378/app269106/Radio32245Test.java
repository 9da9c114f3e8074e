package com.mivorio.dev130378.app269106;

import static com.mivorio.dev130378.app269106.AppHost.idle;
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
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Radio32245Test {
	/**
	 * URI of the first station, also used as the URL in the page error checks.
	 */
	private static final String ONE = "http://127.0.0.1:8765/radio32245/one";

	private AppHost host;
	private AudioService service;
	private Radio32245 radio;

	@Before
	public void openFromTheDashboard() throws Exception {
		host = new AppHost();
		// Held in a field so every wait reads the state of the same service instance.
		service = host.service(AudioService.class);
		AppHost.startWebServer();
		radio = host.openFromDashboard(Radio32245.class).get();
		host.pump();
		final ListView list = radio.getListView();
		// Without measure and layout the ListView has no child views, so getChildAt would return
		// null and the row clicks would fail.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
	}

	/**
	 * Polls the service until it reaches the given state, and fails the test if playUntil gives
	 * up.
	 */
	private void awaitState(final PlaybackState state) throws Exception {
		assertTrue(host.playUntil(new Callable<Boolean>() {
			public Boolean call() {
				return service.getState() == state;
			}
		}));
	}

	/** Long-presses the row and picks the context menu entry at index. */
	private void contextMenu(final int row, final int index) {
		// performLongClick returns true only if the long press was handled, so a missing context
		// menu fails here.
		assertTrue(radio.getListView().getChildAt(row).performLongClick());
		idle();
		// Under Robolectric the context menu is the latest AlertDialog. Index 0 is track info and
		// index 1 is share, as the tests here use them.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
		idle();
	}

	private String shownTrackInfo() throws Exception {
		assertTrue(host.playUntil(new Callable<Boolean>() {
			public Boolean call() {
				return radio.showingTrackInfo;
			}
		}));
		final Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		// The title and the status are joined with "|", so a hidden or empty status gives
		// "Title|", as the page error test expects.
		return text(info, R.id.title_text) + "|" + text(info, R.id.shoutcast_text);
	}

	@Test
	public void listsItsStations() {
		assertEquals(2, radio.getListAdapter().getCount());
		assertEquals("Radio Two Morning", text(radio.getListView().getChildAt(0), android.R.id.text1));
		assertEquals("Radio Two Evening", ((AudioItem) radio.getListAdapter().getItem(1)).getTitle());
	}

	@Test
	public void tapPlaysPauseBlinksStopStops() throws Exception {
		final ListView list = radio.getListView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		awaitState(PlaybackState.Playing);
		assertEquals(ONE, service.getCurrentItem().getUri());
		assertEquals("Radio Two Morning", text(radio, R.id.track_title));
		idleFor(2100);
		assertEquals("0:02", text(radio, R.id.time_current));

		radio.findViewById(R.id.pause).performClick();
		awaitState(PlaybackState.Paused);
		final View time = radio.findViewById(R.id.time_current);
		// After 600 while paused the time label is hidden, and after a further 500 it is shown
		// again.
		idleFor(600);
		assertEquals(View.INVISIBLE, time.getVisibility());
		idleFor(500);
		assertEquals(View.VISIBLE, time.getVisibility());

		radio.findViewById(R.id.stop).performClick();
		awaitState(PlaybackState.Stopped);
		// After stopping, a further 1100 passes with the label still visible, so the blinking ends
		// with stop.
		idleFor(1100);
		assertEquals(View.VISIBLE, time.getVisibility());
		assertEquals("0:00", text(radio, R.id.time_current));
	}

	@Test
	public void nextAndPreviousMoveAlongTheList() throws Exception {
		final ListView list = radio.getListView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		awaitState(PlaybackState.Playing);
		radio.findViewById(R.id.next).performClick();
		assertTrue(host.playUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for both playback and a current index of 1, so the title check below reads
				// the second station.
				return service.isPlaying() && service.getPlaylist().getCurrentIndex() == 1;
			}
		}));
		assertEquals("Radio Two Evening", text(radio, R.id.track_title));
		radio.findViewById(R.id.prev).performClick();
		assertTrue(host.playUntil(new Callable<Boolean>() {
			public Boolean call() {
				return service.isPlaying() && service.getPlaylist().getCurrentIndex() == 0;
			}
		}));
	}

	@Test
	public void trackInfoShowsSongBitrateAndListenersFromTheStatusPage() throws Exception {
		contextMenu(0, 0);
		final String info = shownTrackInfo();
		// Each assertion message carries the whole info text, so a failure shows what was actually
		// displayed.
		assertTrue(info, info.startsWith("Radio Two Morning"));
		assertTrue(info, info.contains("Radio Two Artist - Morning Song|Stream is online"));
		assertTrue(info, info.contains("14 listeners (12 unique)"));
		assertTrue(info, info.contains("52 peak listeners"));
		assertTrue(info, info.contains("128 kbps"));
	}

	@Test
	public void shareStartsASendIntent() {
		contextMenu(1, 1);
		final Intent share = shadowOf(radio).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to Radio Two Evening"));
	}

	@Test
	public void optionsMenuKeepsModesStopsAndGoesHome() throws Exception {
		final MenuBuilder menu = new MenuBuilder(radio);
		radio.onCreateOptionsMenu(menu);
		// This activity's options menu has no refresh entry.
		assertNull(menu.findItem(R.id.refresh));
		radio.onOptionsItemSelected(menu.findItem(R.id.shuffle_mode_on));
		radio.onOptionsItemSelected(menu.findItem(R.id.repeat_mode_all));
		// The modes are stored under the AudioActivity preference file as enum names, in
		// PLAYLIST_MODE and REPEAT_MODE.
		final SharedPreferences prefs = radio.getSharedPreferences("com.mivorio.dev130378.app269106.AudioActivity", 0);
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
		assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());

		final ListView list = radio.getListView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		awaitState(PlaybackState.Playing);
		radio.onOptionsItemSelected(menu.findItem(R.id.stop));
		awaitState(PlaybackState.Stopped);

		// The home item is built by hand because the MenuBuilder holds no android.R.id.home entry.
		// Selecting it starts Dashboard_000.
		radio.onOptionsItemSelected(new ActionMenuItem(radio, 0, android.R.id.home, 0, 0, "Home"));
		assertEquals(Dashboard_000.class.getName(), shadowOf(radio).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pageErrorsMinusOneAndMinusThreeAreRecordedAndSkipTheLookup() throws Exception {
		final AudioItem one = radio.playlist.getItem(0);
		// Error -2 records nothing, while -3 and -1 each record their URL, the last one winning.
		// ONE ends up recorded, so the row 0 lookup below starts no task and shows the title with
		// an empty status.
		new Radio32245TrackListener(radio, one).onError(ONE, -2);
		assertNull(radio.lastFetchedHtml);
		new Radio32245TrackListener(radio, one).onError("http://127.0.0.1:8765/radio32245/two", -3);
		assertEquals("http://127.0.0.1:8765/radio32245/two", radio.lastFetchedHtml);
		new Radio32245TrackListener(radio, one).onError(ONE, -1);
		assertEquals(ONE, radio.lastFetchedHtml);

		contextMenu(0, 0);
		assertNull(radio.pendingTask);
		assertEquals("Radio Two Morning|", shownTrackInfo());
	}

	@Test
	public void cancellingGettingTrackInfoDropsTheLookup() throws Exception {
		assertTrue(radio.getListView().getChildAt(0).performLongClick());
		idle();
		// There is no idle after the click, so the progress dialog is still the latest one when it
		// is cancelled.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		shadowOf(progress).getOnCancelListener().onCancel(progress);
		assertNull(radio.pendingTask);
		assertNull(radio.pendingItem);
		Thread.sleep(500);
		host.pump();
		assertFalse(radio.showingTrackInfo);
		// After cancelling, neither dialog 3 nor dialog 2 is kept by the activity.
		assertNull(shadowOf(radio).getDialogById(3));
		assertNull(shadowOf(radio).getDialogById(2));
	}

	@Test
	public void noPendingItemToastsAndClosesTheProgress() {
		radio.showDialog(3);
		idle();
		assertEquals("Unable to get the track info", ShadowToast.getTextOfLatestToast());
		// Dialog 3 is removed after the toast rather than left open.
		assertNull(shadowOf(radio).getDialogById(3));
	}

	@Test
	public void goToCurrentTrackSelectsThePlayingRowShuffleTogglesAndRepeatSteps() throws Exception {
		final MenuBuilder menu = new MenuBuilder(radio);
		radio.onCreateOptionsMenu(menu);
		radio.onOptionsItemSelected(menu.findItem(R.id.goto_current_track));
		assertEquals(radio.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
		final ListView list = radio.getListView();
		list.performItemClick(list.getChildAt(1), 1, 1);
		awaitState(PlaybackState.Playing);
		radio.onOptionsItemSelected(menu.findItem(R.id.goto_current_track));
		assertEquals(1, list.getSelectedItemPosition());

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
