/*
 * Drives the audio screen end to end inside Robolectric through the shared AppHost helper. Each
 * test opens the screen from the dashboard and waits until both its audio and cache services are
 * bound and the cache file is loaded. The tests then check the track list, playback with seeking,
 * the track-info dialog, a cache download served by the local web server, and a broadcast from the
 * ringtone service.
 */
package com.mivorio.dev130378.app269106;

import static com.mivorio.dev130378.app269106.AppHost.contextItem;
import static com.mivorio.dev130378.app269106.AppHost.idleFor;
import static com.mivorio.dev130378.app269106.AppHost.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class Audio61566Test {
	private static final String MORNING = AppHost.WEB + "audio61566/morning.mp3";
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		// Storage is reported as mounted before the host is built, so code that checks external
		// storage state sees it as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = new AppHost();
	}

	/** Opens the audio screen from its dashboard button and waits for both services. */
	private Audio61566 open() throws Exception {
		// The screen binds its services asynchronously, so open() pumps for up to 5000 ms until
		// both bound flags are set and the cache service has loaded the expected cache file; pump
		// returns false if that never happens.
		final Audio61566 audio = host.openFromDashboard(Audio61566.class).get();
		assertTrue(host.pump(5000, () -> audio.audioServiceBound && audio.cacheServiceBound
				&& audio.cacheService.loadedFile.equals("Audio61566_cache.dat")));
		return audio;
	}

	private static void tap(final Audio61566 audio, final int position) {
		final ListView list = audio.getListView();
		// Builds the row view for the position and sends a real item click, so the screen's own
		// list listener handles the tap.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void listsItsTracks() throws Exception {
		final ListView list = open().getListView();
		// The adapter is expected to list three tracks, and the third row, at index 2, is the
		// bundled chime.
		assertEquals(3, list.getAdapter().getCount());
		final View row = list.getAdapter().getView(2, null, list);
		assertEquals("Chime", text(row, android.R.id.text1));
		assertEquals("A short chime that comes with the app", text(row, android.R.id.text2));
	}

	@Test
	public void tapPlaysWithAMovingSeekBarAndADragSeeks() throws Exception {
		final Audio61566 audio = open();
		tap(audio, 0);
		host.pump();
		// Tapping starts preparation, which only finishes after simulated time passes, so
		// isPlaying would still be false without this wait.
		idleFor(100); // the player's preparation
		assertTrue(audio.audioService.isPlaying());
		final SeekBar seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		assertEquals(View.VISIBLE, seekBar.getVisibility());
		// The seek bar's maximum is the track length in milliseconds: 180000 ms is three minutes.
		assertEquals(180000, seekBar.getMax());
		assertEquals("Morning", text(audio, R.id.track_title));

		idleFor(3000);
		// After 3000 ms of simulated playback the progress must have moved at least 2000 ms, which
		// allows for the preparation time and update intervals.
		assertTrue(seekBar.getProgress() >= 2000);
		final TextView time = (TextView) audio.findViewById(R.id.time_current);
		assertEquals(TimeFormat.format(seekBar.getProgress()), time.getText().toString());

		// Calls the listener with fromUser set to true, as a drag would; the screen treats that as
		// a seek request.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 90000, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(audio.audioService.getPosition() >= 90000);
		// 90000 ms is 90 seconds, which the time label shows as one minute thirty.
		assertEquals("1:30", time.getText().toString());
	}

	@Test
	public void trackInfoShowsTheFileTags() throws Exception {
		// The shadow retriever only returns tags registered for this exact data source, so the key
		// must be the same URL the screen passes in.
		ShadowMediaMetadataRetriever.addMetadata(MORNING, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Placeholder Band");
		ShadowMediaMetadataRetriever.addMetadata(MORNING, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Quiet Days");
		ShadowMediaMetadataRetriever.addMetadata(MORNING, MediaMetadataRetriever.METADATA_KEY_GENRE, "Ambient");
		final Audio61566 audio = open();
		contextItem(audio, 6, 0);
		// The dialog opens after an asynchronous step, so the test waits on the screen's
		// trackInfoShowing flag before reading the latest dialog.
		assertTrue(host.pump(5000, () -> audio.trackInfoShowing));
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Placeholder Band", text(dialog, R.id.artist_text));
		assertEquals("Quiet Days", text(dialog, R.id.album_text));
		// The year heading and year text fields are expected to carry the genre and its value
		// here.
		assertEquals("Genre", text(dialog, R.id.year_heading));
		assertEquals("Ambient", text(dialog, R.id.year_text));
		assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
	}

	@Test
	public void boundCacheDownloadsAQueuedTrackFromTheLocalServer() throws Exception {
		// The queued download has to fetch morning.mp3 over HTTP, so the local web server must be
		// running before the screen starts its cache pass.
		AppHost.startWebServer();
		final Audio61566 audio = open();
		final AudioCacheService cache = audio.cacheService;
		// left queued, e.g. by an earlier run; the screen's cache pass starts it when playback changes
		cache.setStatus(MORNING, CacheState.QUEUED);
		tap(audio, 1);
		// Selecting another track changes playback, which lets the queued item start downloading;
		// the test waits up to 10 s for it to finish.
		assertTrue(host.pump(10000, () -> cache.isCached(MORNING)));
		final String path = cache.getFilePath(MORNING);
		assertTrue(path.startsWith(cache.getCacheDirPath()));
		// The cached file must match the served stub byte for byte, so a truncated or re-encoded
		// download fails here.
		assertArrayEquals(Files.readAllBytes(new File("stubs/web/audio61566/morning.mp3").toPath()),
				Files.readAllBytes(new File(path).toPath()));
		assertEquals(CacheState.DOWNLOADED, cache.getStatus(MORNING));
	}

	@Test
	public void setRingtoneServiceBroadcastsItsResult() throws Exception {
		final Audio61566 audio = open();
		final Application app = RuntimeEnvironment.getApplication();
		final List<String> results = new ArrayList<String>();
		final IntentFilter filter = new IntentFilter(SetRingtoneService.RINGTONE_SET);
		filter.addAction(SetRingtoneService.ERROR);
		// The default category is added so the filter matches broadcasts that carry it.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				results.add(intent.getAction());
			}
		}, filter);
		final Intent intent = new Intent(app, SetRingtoneService.class)
				.putExtra(SetRingtoneService.AUDIO_ITEM, audio.playlist.getItem(2))
				.putExtra(SetRingtoneService.AUDIO_FOLDER, audio.playlist.getFolder())
				.putExtra(SetRingtoneService.RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		app.startService(intent);
		// The service works off the main thread, so the test pumps until the first result action
		// arrives and then expects exactly one success and no error.
		assertTrue(host.pump(5000, () -> !results.isEmpty()));
		assertEquals(Arrays.asList(SetRingtoneService.RINGTONE_SET), results);
	}
}
