/*
 * Drives the Radio52970 activity under Robolectric, opened the way the dashboard opens it, against
 * AppHost's local web server. Setup waits until the playlist manager has expanded and saved the
 * two-station list. Each test then taps rows, buttons, context items or options items and checks
 * the AudioService state, views, toasts, dialogs, started intents and stored preferences. Track
 * info has two stages: a ProgressDialog while the status lookup runs, then an info AlertDialog.
 * Because ProgressDialog is a subclass of AlertDialog, waitForInfoDialog excludes it by name.
 * Setup rebuilds the fields for each test, and the rotation test replaces radio with the recreated
 * activity.
 */
package com.mivorio.dev130378.app269106;

import static com.mivorio.dev130378.app269106.AppHost.contextItem;
import static com.mivorio.dev130378.app269106.AppHost.idleFor;
import static com.mivorio.dev130378.app269106.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Radio52970Test {

    /**
     * Helper for launching, pumping the loopers and looking up services; setup builds a new one
     * for each test.
     */
    private AppHost host;
    private Radio52970 radio;
    /**
     * Kept so the rotation test can recreate the activity; radio is then pointed at the new
     * instance.
     */
    private ActivityController<Radio52970> controller;

    @Before
    public void openFromTheDashboard() throws Exception {
        // Started before the activity opens, so the list expansion and the status lookups have a
        // server to reach.
        AppHost.startWebServer();
        host = new AppHost();
        controller = host.openFromDashboard(Radio52970.class);
        radio = controller.get();
        // the manager finds no saved list, expands the .pls and .m3u and saves the result
        assertTrue(host.pump(10000, new Callable<Boolean>() {
            public Boolean call() {
                // The adapter is checked for null first because it is unset until the list has
                // been built; a count of 2 and the SAVED status must both hold.
                return radio.getListAdapter() != null && radio.getListAdapter().getCount() == 2
                        && Radio52970_PlaylistManager.readStatus(radio) == PlaylistStatus.SAVED;
            }
        }));
        // the manager broadcasts PLAYLIST_SAVED right after the status
        host.pump();
    }

    /**
     * Pumps until the latest dialog is a showing AlertDialog that is not the ProgressDialog.
     * ProgressDialog extends AlertDialog, so the instanceof check alone would also accept the
     * spinner. The pump result is not checked: on a timeout the caller gets whatever dialog is
     * latest, and its own assertions fail.
     */
    private Dialog waitForInfoDialog() throws Exception {
        host.pump(10000, new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsTheExpandedStations() {
        // Item 0 is checked by title and item 1 by URI, so both the names and the stream addresses
        // that come out of the expansion are covered.
        assertEquals("Radio52970 One", ((AudioItem) radio.getListAdapter().getItem(0)).getTitle());
        assertEquals(AppHost.WEB + "radio52970/two", ((AudioItem) radio.getListAdapter().getItem(1)).getUri());
    }

    @Test
    public void tapPlaysPauseBlinksAndStopStops() throws Exception {
        final AudioService service = host.service(AudioService.class);
        // The shadow click runs the list's item listener for row 0, which starts the first station
        // in the service.
        shadowOf(radio.getListView()).performItemClick(0);
        assertTrue(host.playUntil(new Callable<Boolean>() {
            public Boolean call() {
                return service.getState() == PlaybackState.Playing;
            }
        }));
        assertEquals("Radio52970 One", text(radio, R.id.track_title));
        // Advances the clock by 3000 ms of playback. The pattern 0:0[1-9] accepts 1 to 9 seconds,
        // so a start-up lag still passes, while 0:00 would mean the timer never ran. The text is
        // also the assertion message, so a failure shows the actual value.
        idleFor(3000);
        TextView time = (TextView) radio.findViewById(R.id.time_current);
        assertTrue(time.getText().toString(), time.getText().toString().matches("0:0[1-9]"));

        radio.findViewById(R.id.pause).performClick();
        host.pump();
        assertEquals(PlaybackState.Paused, service.getState());
        // While paused, the time view blinks: it is invisible after 500 ms and visible again after
        // another 500 ms.
        idleFor(500);
        assertEquals(View.INVISIBLE, time.getVisibility());
        idleFor(500);
        assertEquals(View.VISIBLE, time.getVisibility());

        radio.findViewById(R.id.stop).performClick();
        host.pump();
        assertEquals(PlaybackState.Stopped, service.getState());
        // A full second covers both halves of a blink, so a visible view here shows that stop
        // ended the blinking and reset the time to 0:00.
        idleFor(1000);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("0:00", time.getText().toString());
    }

    @Test
    public void nextAndPreviousMoveThroughTheStations() throws Exception {
        final AudioService service = host.service(AudioService.class);
        shadowOf(radio.getListView()).performItemClick(0);
        // A pump after each click lets the service handle the request before the current item is
        // compared.
        host.pump();
        radio.findViewById(R.id.next).performClick();
        host.pump();
        // Compared by title against the adapter rows: next moves from row 0 to row 1, and previous
        // moves back to row 0.
        assertEquals(((AudioItem) radio.getListAdapter().getItem(1)).getTitle(), service.getCurrentItem().getTitle());
        radio.findViewById(R.id.prev).performClick();
        host.pump();
        assertEquals(((AudioItem) radio.getListAdapter().getItem(0)).getTitle(), service.getCurrentItem().getTitle());
    }

    @Test
    public void playbackTheListAndTheInfoDialogSurviveARotation() throws Exception {
        final AudioService service = host.service(AudioService.class);
        shadowOf(radio.getListView()).performItemClick(0);
        assertTrue(host.playUntil(() -> service.isPlaying()));
        // This is the same context item that trackInfoShowsTheStationsStatusPage uses to open the
        // info dialog on row 0.
        contextItem(radio, 6, 0);
        waitForInfoDialog();
        // recreate destroys and rebuilds the activity as a rotation would. The field is
        // reassigned, and the lambda below reads the field rather than a local, so it checks the
        // new instance. The service is the object captured before the rebuild.
        radio = controller.recreate().get();
        assertTrue(host.pump(10000, () -> radio.getListAdapter() != null && radio.getListAdapter().getCount() == 2));
        assertTrue(radio.showingTrackInfo);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(service.isPlaying());
    }

    @Test
    public void trackInfoShowsTheStationsStatusPage() throws Exception {
        contextItem(radio, 6, 0);
        // The ProgressDialog is already up when the call returns, before any status page has been
        // fetched.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Dialog info = waitForInfoDialog();
        // Only the end of the title is pinned: the song taken from the status page.
        assertTrue(text(info, R.id.title_text).endsWith("Artist One - Song One"));
        String status = text(info, R.id.shoutcast_text);
        // The status is checked by substrings, so line order and extra lines do not matter; the
        // full text is the failure message.
        assertTrue(status, status.contains("12 listeners (10 unique)") && status.contains("40 peak listeners")
                && status.contains("128 kbps") && status.contains("Stream is online"));
        assertEquals("The first station of this list", text(info, R.id.description_text));
    }

    @Test
    public void shareStartsASendIntent() {
        // Context item 4 on row 1 shares the second station; the started intent is read back from
        // the shadow.
        contextItem(radio, 4, 1);
        Intent send = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The expected text is "Listening to", then the station title, a space and its URI.
        assertEquals("Listening to Radio52970 Two " + AppHost.WEB + "radio52970/two", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refreshExpandsTheListAgainWithTheSpinner() throws Exception {
        // A real MenuBuilder lets the test read items and their action views after the activity
        // has filled the menu.
        MenuBuilder menu = new MenuBuilder(radio);
        radio.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.share));
        // Kept to detect that refresh installs a new Playlist object instead of changing the old
        // one.
        final Playlist before = radio.playlist;
        radio.onOptionsItemSelected(menu.findItem(R.id.refresh));
        // While the refresh runs, the refresh item carries an action view, the spinner; it is
        // removed once the saved list arrives.
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        assertTrue(host.pump(10000, new Callable<Boolean>() {
            public Boolean call() {
                return radio.playlist != before && Radio52970_PlaylistManager.readStatus(radio) == PlaylistStatus.SAVED;
            }
        }));
        // One more pump after SAVED lets the follow-up broadcast be handled; only then is the
        // spinner cleared.
        host.pump();
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertEquals(2, radio.getListAdapter().getCount());
        assertNotSame(before, radio.getListAdapter().getItem(0));
    }

    @Test
    public void optionsKeepModesInThePreferencesAndOpenAboutAndHome() {
        // Each ActionMenuItem carries only an item id and a label, which is all these calls pass
        // to onOptionsItemSelected.
        radio.onOptionsItemSelected(new ActionMenuItem(radio, 0, R.id.shuffle_mode_on, 0, 0, "Shuffle on"));
        radio.onOptionsItemSelected(new ActionMenuItem(radio, 0, R.id.repeat_mode_all, 0, 0, "Repeat all"));
        // Both modes are stored as enum names in the preferences file named after AudioActivity,
        // under PLAYLIST_MODE and REPEAT_MODE.
        assertEquals("SHUFFLE", radio.getSharedPreferences(
                "com.mivorio.dev130378.app269106.AudioActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null));
        assertEquals("ALL_TRACKS", radio.getSharedPreferences(
                "com.mivorio.dev130378.app269106.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", null));
        assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());
        radio.onOptionsItemSelected(new ActionMenuItem(radio, 0, R.id.goto_current_track, 0, 0, "Go"));
        // Nothing is playing in this test, so go-to-current-track only shows a toast.
        assertEquals("No current track", ShadowToast.getTextOfLatestToast());
        radio.onOptionsItemSelected(new ActionMenuItem(radio, 0, R.id.about, 0, 0, "About"));
        // The About dialog only shows after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        radio.onOptionsItemSelected(new ActionMenuItem(radio, 0, android.R.id.home, 0, 0, "Home"));
        // Home starts the dashboard activity; the test reads the component of the next started
        // intent.
        assertEquals(Dashboard_000.class.getName(), shadowOf(radio).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancellingTheLookupShowsNoInfo() throws Exception {
        // a status page that answers only once the lookup has been cancelled
        final CountDownLatch cancelled = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back below to build the item URL.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    // Holds the response until the test counts the latch down, or for 10 seconds
                    // at most, so the lookup is still in flight when the dialog is cancelled.
                    cancelled.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                byte[] page = "<html><body>1,1,1,1,1,32,Late - Song</body></html>".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
            }
        });
        slow.start();
        try {
            // Dialog 3 looks up pendingTrackItem, so the item is set before the dialog is shown.
            radio.pendingTrackItem = new AudioItem("http://127.0.0.1:" + slow.getAddress().getPort() + "/slow", "Slow", "", AudioType.STREAM);
            radio.showDialog(3);
            // Cancelling the progress dialog must clear both the task and the pending item before
            // the server has answered.
            ShadowDialog.getLatestDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(radio.trackInfoTask);
            assertNull(radio.pendingTrackItem);
            // Only now does the server reply; the 1500 ms pump with no condition gives the late
            // response time to arrive and be ignored.
            cancelled.countDown();
            host.pump(1500, null);
            assertFalse(radio.showingTrackInfo);
            // The latest dialog is still the cancelled ProgressDialog, so no info dialog was built
            // from the late page.
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void aMissingStatusPageIsRecordedAndNotAskedForAgain() throws Exception {
        final String gone = AppHost.WEB + "radio52970/gone";
        radio.pendingTrackItem = new AudioItem(gone, "Gone", "", AudioType.STREAM);
        radio.showDialog(3);
        // lastHtml holding this URL records that its status page failed.
        assertTrue(host.pump(10000, new Callable<Boolean>() {
            public Boolean call() {
                return gone.equals(radio.lastHtml);
            }
        }));
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // A second lookup on the same URL, with the failure recorded: the info dialog shows only
        // the title and hides the Shoutcast status view.
        radio.pendingTrackItem = new AudioItem(gone, "Gone", "", AudioType.STREAM);
        radio.showDialog(3);
        Dialog info = waitForInfoDialog();
        assertEquals("Gone", text(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
    }

    @Test
    public void noPendingItemClosesTheLookupWithAToast() {
        // pendingTrackItem was never set, so dialog 3 has nothing to look up; after idling it ends
        // with a toast instead.
        radio.showDialog(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unable to get the track info", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goToCurrentTrackSelectsThePlayingRowShuffleTogglesAndRepeatSteps() throws Exception {
        // Checked first with nothing playing, then after row 1 plays, when the list selection
        // moves to row 1.
        radio.onOptionsItemSelected(new ActionMenuItem(radio, 0, R.id.goto_current_track, 0, 0, "Go"));
        assertEquals("No current track", ShadowToast.getTextOfLatestToast());
        final AudioService service = host.service(AudioService.class);
        shadowOf(radio.getListView()).performItemClick(1);
        assertTrue(host.playUntil(() -> service.isPlaying()));
        radio.onOptionsItemSelected(new ActionMenuItem(radio, 0, R.id.goto_current_track, 0, 0, "Go"));
        assertEquals(1, radio.getListView().getSelectedItemPosition());

        // Each tap toggles between SHUFFLE and SEQUENTIAL and shows a toast.
        View shuffle = radio.findViewById(R.id.indicator_shuffle_box);
        shuffle.performClick();
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(PlayOrder.SHUFFLE, radio.playlist.getPlayOrder());
        shuffle.performClick();
        assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
        assertEquals(PlayOrder.SEQUENTIAL, radio.playlist.getPlayOrder());

        // Three taps give ONE_TRACK, ALL_TRACKS and then OFF, so repeat cycles through three
        // states, starting here from OFF.
        View repeat = radio.findViewById(R.id.indicator_repeat_box);
        repeat.performClick();
        assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ONE_TRACK, radio.playlist.getRepeatMode());
        repeat.performClick();
        assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());
        repeat.performClick();
        assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.OFF, radio.playlist.getRepeatMode());
    }
}
