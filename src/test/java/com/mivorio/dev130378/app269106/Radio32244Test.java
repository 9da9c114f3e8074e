/*
 * Robolectric tests for Radio32244 opened from the dashboard through AppHost, with AppHost's web
 * server supplying the station playlists and status pages. Setup waits until the playlist is
 * expanded to three rows and its stored status reads SAVED, so every test starts from a loaded,
 * saved list. Each test then clicks rows, buttons and menu entries and polls with host.pump or
 * host.playUntil until the activity or the shared AudioService reaches the expected state. Track
 * info lookups go through a ProgressDialog and then an AlertDialog, and the tests read
 * showingTrackInfo, pendingItem, pendingTask and lastBadHtml to check each step.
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
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Radio32244 as the dashboard opens it, its .pls/.m3u list expanded from stubs/web/radio32244. */
@RunWith(RobolectricTestRunner.class)
public class Radio32244Test {
	/**
	 * Base URL of the station files. Item URIs are this prefix plus a name, for example STATIONS +
	 * "three" for the third row.
	 */
	private static final String STATIONS = AppHost.WEB + "radio32244/";
	private Application app;
	private AppHost host;
	private Radio32244 radio;
	private ActivityController<Radio32244> controller;

	@Before
	public void openFromDashboard() throws Exception {
		// The server has to be running before the activity opens, because loading the list reads
		// the playlist files from it.
		AppHost.startWebServer();
		app = RuntimeEnvironment.getApplication();
		host = new AppHost();
		// The controller is kept in a field so thePlayingStationAndTheListSurviveARotation can
		// recreate the activity.
		controller = host.openFromDashboard(Radio32244.class);
		radio = controller.get();
		// Polls with a limit of 10000 until both the three rows and the SAVED status hold. If the
		// limit runs out, setup fails and no test runs on a half-loaded list.
		assertTrue(host.pump(10000, () -> radio.getListAdapter() != null && radio.getListAdapter().getCount() == 3
				&& Radio32244_PlaylistManager.readStoredStatus(radio) == PlaylistStatus.SAVED));
	}

	/**
	 * Casts the adapter item to AudioItem, so a row of any other type throws ClassCastException.
	 */
	private String title(int position) {
		return ((AudioItem) radio.getListAdapter().getItem(position)).getTitle();
	}

	/**
	 * True only once the flag is set and the latest dialog is an AlertDialog, that is, once the
	 * progress dialog has been replaced by the info dialog.
	 */
	private boolean showsTrackInfo() throws Exception {
		return host.pump(10000, () -> radio.showingTrackInfo && ShadowDialog.getLatestDialog() instanceof AlertDialog);
	}

	@Test
	public void listsTheStationsThatLoadExpandAndSaveMadeFromItsPlaylistFiles() {
		assertEquals(Arrays.asList("Radio One", "Radio One Classics", "Radio One Night"),
				Arrays.asList(title(0), title(1), title(2)));
		assertEquals(STATIONS + "three", radio.playlist.getItemUri(2));
		assertTrue(new File(app.getFilesDir(), "Radio32244_playlist.json").isFile());
	}

	@Test
	public void thePlayingStationAndTheListSurviveARotation() throws Exception {
		final AudioService service = host.service(AudioService.class);
		// Clicks position 1 with id 1. No row view is needed, so the view argument is null.
		radio.getListView().performItemClick(null, 1, 1);
		assertTrue(host.playUntil(() -> service.isPlaying()));
		// recreate returns a new activity instance, so the field must be reassigned or the later
		// checks would read the destroyed one.
		radio = controller.recreate().get();
		assertTrue(host.playUntil(() -> radio.getListAdapter() != null && radio.getListAdapter().getCount() == 3));
		assertEquals("Radio One Classics", text(radio, R.id.track_title));
		// The service was fetched before the rotation, so this shows that the same service kept
		// playing across it.
		assertTrue(service.isPlaying());
	}

	@Test
	public void tapPlaysWithTitleAndRunningTimePauseBlinksStopStops() throws Exception {
		final AudioService service = host.service(AudioService.class);
		assertEquals(View.GONE, radio.findViewById(R.id.pause).getVisibility());
		ListView list = radio.getListView();
		list.performItemClick(null, 0, 0);
		assertTrue(host.playUntil(() -> service.isPlaying()));
		assertEquals("Radio One", text(radio, R.id.track_title));
		// Advancing the clock 2100 moves the shown time just past two seconds, which displays as
		// "0:02".
		idleFor(2100);
		assertEquals("0:02", text(radio, R.id.time_current));

		radio.findViewById(R.id.pause).performClick();
		assertTrue(host.playUntil(() -> service.isPaused()));
		// The two 500 steps show the time label blinking while paused: hidden after the first
		// step, shown again after the second.
		idleFor(500);
		assertEquals(View.INVISIBLE, radio.findViewById(R.id.time_current).getVisibility());
		idleFor(500);
		assertEquals(View.VISIBLE, radio.findViewById(R.id.time_current).getVisibility());

		radio.findViewById(R.id.stop).performClick();
		assertTrue(host.playUntil(() -> service.isStopped()));
		// Stopping resets the time to "0:00" and brings back the play button that playback had
		// replaced.
		assertEquals("0:00", text(radio, R.id.time_current));
		assertEquals(View.VISIBLE, radio.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void nextAndPreviousMoveAlongTheList() throws Exception {
		final AudioService service = host.service(AudioService.class);
		radio.getListView().performItemClick(null, 0, 0);
		assertTrue(host.playUntil(() -> service.isPlaying()));
		radio.findViewById(R.id.next).performClick();
		assertTrue(host.playUntil(() -> "Radio One Classics".equals(text(radio, R.id.track_title)) && service.isPlaying()));
		radio.findViewById(R.id.prev).performClick();
		assertTrue(host.playUntil(() -> "Radio One".equals(text(radio, R.id.track_title)) && service.isPlaying()));
	}

	@Test
	public void trackInfoOnALiveStationShowsSongBitrateAndListenersFromItsStatusPage() throws Exception {
		// Context menu entry 6 on row 0 is the track info lookup. The progress dialog appears at
		// once, before the status page has been fetched.
		contextItem(radio, 6, 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(showsTrackInfo());
		Dialog info = ShadowDialog.getLatestDialog();
		// The title combines the station name, a blank line and the current song taken from the
		// status page.
		assertEquals("Radio One\n\nArtist One - Song One", text(info, R.id.title_text));
		assertEquals("Stream is online\n12 listeners (10 unique)\n40 peak listeners\n100 max listeners\n128 kbps",
				text(info, R.id.shoutcast_text));
		assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
		// pendingItem is cleared once the info dialog is up.
		assertNull(radio.pendingItem);
	}

	@Test
	public void shareSendsTheStation() {
		contextItem(radio, 4, 0);
		Intent share = shadowOf(radio).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text is "Listening to " followed by the title, a space and the station URI.
		assertEquals("Listening to Radio One " + STATIONS + "one", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void refreshReExpandsThePlaylistFiles() throws Exception {
		// Keeps the old object so the wait can tell when refresh has installed a new Playlist
		// instance.
		Playlist before = radio.playlist;
		shadowOf(radio).clickMenuItem(R.id.refresh);
		assertTrue(host.pump(10000, () -> radio.playlist != before
				&& Radio32244_PlaylistManager.readStoredStatus(radio) == PlaylistStatus.SAVED));
		assertEquals(3, radio.getListAdapter().getCount());
	}

	@Test
	public void missingOrBadStatusPageIsRecordedAndLaterLookupsSkipIt() throws Exception {
		// Row 2's status page is missing or bad, so the lookup records its URL in lastBadHtml.
		contextItem(radio, 6, 2);
		assertTrue(host.pump(10000, () -> (STATIONS + "three").equals(radio.lastBadHtml)));
		// the empty result after the error ends the wait with the station's own info
		assertTrue(showsTrackInfo());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the button's dismiss work is done before the flag is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(radio.showingTrackInfo);
		// The second lookup on the recorded URL shows only the station title, with the status text
		// hidden.
		contextItem(radio, 6, 2);
		assertTrue(showsTrackInfo());
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Radio One Night", text(info, R.id.title_text));
		assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());

		// Builds a listener directly to check which error codes are recorded.
		Radio32244TrackListener listener = new Radio32244TrackListener(radio, radio.playlist.getItem(0));
		// ERROR_CONNECTION leaves lastBadHtml unchanged, while the ERROR_FORMAT below replaces it
		// with the new URL.
		listener.onError(STATIONS + "two", StreamStatusTask.ERROR_CONNECTION);
		assertEquals(STATIONS + "three", radio.lastBadHtml);
		listener.onError(STATIONS + "two", StreamStatusTask.ERROR_FORMAT);
		assertEquals(STATIONS + "two", radio.lastBadHtml);
	}

	@Test
	public void cancellingGettingTrackInfoDropsTheLookup() throws Exception {
		contextItem(radio, 6, 0);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// Calls the cancel listener directly, as a back press on the progress dialog would.
		shadowOf(progress).getOnCancelListener().onCancel(progress);
		assertNull(radio.pendingTask);
		assertNull(radio.pendingItem);
		// Real time passes so any fetch still running can finish and its result can be pumped. The
		// flag must stay false because the lookup was dropped.
		Thread.sleep(500);
		host.pump();
		assertFalse(radio.showingTrackInfo);
	}

	@Test
	public void gettingTrackInfoWithNoPendingItemToastsTheError() {
		// Dialog 3 is the track info progress. With no pending item it shows a toast instead of
		// fetching anything.
		radio.showDialog(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void goToCurrentTrackSelectsThePlayingRowShuffleTogglesAndRepeatSteps() throws Exception {
		// Before anything plays, there is no row to select, so only a toast appears.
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
		// Each tap moves the repeat mode one step: OFF to ONE_TRACK, to ALL_TRACKS, then back to
		// OFF.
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

	@Test
	public void trackInfoOnAnotherRowAfterOkShowsThatRowsTitleAndStatus() throws Exception {
		// Looks up row 1 first and confirms with OK, so the row 0 lookup that follows shows that
		// nothing from the earlier lookup carries over.
		contextItem(radio, 6, 1);
		assertTrue(showsTrackInfo());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		contextItem(radio, 6, 0);
		assertTrue(showsTrackInfo());
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Radio One\n\nArtist One - Song One", text(info, R.id.title_text));
		assertEquals("Stream is online\n12 listeners (10 unique)\n40 peak listeners\n100 max listeners\n128 kbps",
				text(info, R.id.shoutcast_text));
	}
}
