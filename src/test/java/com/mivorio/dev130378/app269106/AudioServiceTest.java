/*
 * Checks AudioService and SoundboardService by sending them start commands directly and watching
 * what they broadcast. Robolectric's media player shadow is told about each test URL so it can be
 * prepared. A receiver records state changes, now-playing text and errors as short strings, and
 * the test compares the whole sequence. Each command is followed by a looper idle, so the
 * asynchronous player callbacks run before the next command.
 */
package com.mivorio.dev130378.app269106;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Prefix shared by the service's action, broadcast and extra names.
     */
    private static final String P = "com.mivorio.dev130378.app269106.";

    private static void addMedia(String url) {
        // ShadowMediaPlayer can only prepare sources registered with it; this gives each URL a
        // 600000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void boundServicePlaysPausesSkipsAndStopsAPlaylist() {
        Application app = RuntimeEnvironment.getApplication();
        addMedia("http://radio.test/one");
        addMedia("http://radio.test/two");
        final List<String> events = new ArrayList<String>();
        IntentFilter filter = new IntentFilter();
        for (String b : new String[] {"STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "ERROR"}) {
            filter.addAction(P + "broadcast." + b);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String a = intent.getAction();
                // State broadcasts are recorded as the state name followed by the player type,
                // errors as "error " plus the message, and anything else as the now-playing text.
                events.add(a.endsWith("STATE_CHANGED") ? intent.getStringExtra(P + "extra.STATE")
                        + intent.getIntExtra(P + "extra.PLAYER_TYPE", -1)
                        : a.endsWith("ERROR") ? "error " + intent.getStringExtra(P + "extra.ERROR_MESSAGE")
                        : intent.getStringExtra(P + "extra.NOW_PLAYING_TEXT"));
            }
        }, filter);

        // Calling onBind directly and unwrapping the binder gives the service instance without a
        // real bind.
        AudioService service = (AudioService) ((ServiceBinder) Robolectric.buildService(AudioService.class)
                .create().get().onBind(new Intent(P + "audio.action.START"))).getService();
        service.setPlaylist(new PlaylistExpander(app).setName("Test/list")
                .addTracks(new String[] {"http://radio.test/one", "http://radio.test/two"},
                        new String[] {"One", "Two"}, new String[] {"", ""}, new String[] {"stream", "stream"})
                .build());
        // Type 3 is echoed as the suffix of every state event, which shows it is carried into the
        // broadcasts.
        service.setPlayerType(3);
        // Start IDs increase with each command, as the system would assign them.
        service.onStartCommand(new Intent(service.getPlayAction()).putExtra(P + "extra.TRACK_INDEX", 0), 0, 1);
        idle();
        service.onStartCommand(new Intent(service.getPauseAction()), 0, 2);
        idle();
        service.onStartCommand(new Intent(service.getNextAction()), 0, 3);
        idle();
        assertEquals("Two", service.getNowPlayingText());
        service.onStartCommand(new Intent(service.getStopAction()), 0, 4);
        idle();

        // Play gives Preparing, the title and Playing; pause gives Paused; next repeats the first
        // three for track Two; stop gives Stopped.
        assertEquals(Arrays.asList("Preparing3", "One", "Playing3", "Paused3", "Preparing3", "Two", "Playing3", "Stopped3"), events);
        // Stopping leaves the current index on the second track, index 1.
        assertEquals(1, service.getPlaylist().getCurrentIndex());
    }

    @Test
    public void soundboardUrlActionPlaysTheStream() {
        addMedia("http://radio.test/board");
        SoundboardService service = Robolectric.buildService(SoundboardService.class).create().get();
        // The stream to play is taken from the intent's data URI.
        service.onStartCommand(new Intent(P + "soundboard.action.URL", Uri.parse("http://radio.test/board")), 0, 1);
        idle();
        assertEquals(PlaybackState.Playing, service.getState());
    }
}
