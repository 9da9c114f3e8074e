/*
 * Tests playlist navigation under each play order and repeat mode, and loading a saved playlist
 * through the playlist manager's intent service. list() builds n tracks whose URI, title and
 * description are the same URL, with a null type for each. The navigation tests change settings
 * between steps on one playlist, so each assertion depends on the index the step before left.
 */
package com.mivorio.dev130378.app269106;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private static Playlist list(int n, PlayOrder order, RepeatMode repeat) {
        String[] files = new String[n];
        for (int i = 0; i < n; i++) {
            files[i] = "http://a.test/" + i;
        }
        // new String[n] holds only nulls, so every track is built with a null type.
        return new PlaylistExpander("id", "name").setName("Folder").setPlayOrder(order).setRepeatMode(repeat)
                .addTracks(files, files, files, new String[n]).build();
    }

    @Test
    public void orderRepeatAndEnds() {
        Playlist p = list(3, PlayOrder.SEQUENTIAL, RepeatMode.OFF);
        // On a fresh playlist the first manual next lands on index 0.
        assertTrue(p.next(NextMode.MANUAL));
        assertEquals(0, p.getCurrentIndex());
        // With repeat off, previous at index 0 fails and keeps the index.
        assertFalse(p.previous());
        assertEquals(0, p.getCurrentIndex());
        p.setCurrentIndex(2);
        // An automatic next on the last track fails when repeat is off.
        assertFalse(p.next(NextMode.AUTOMATIC));
        assertEquals(2, p.getCurrentIndex());

        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        // ALL_TRACKS wraps both ways: next from 2 goes to 0, and previous from 0 goes back to 2.
        assertTrue(p.next(NextMode.AUTOMATIC));
        assertEquals(0, p.getCurrentIndex());
        assertTrue(p.previous());
        assertEquals(2, p.getCurrentIndex());

        p.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK keeps the index on an automatic next, but a manual next still advances and
        // wraps from 2 to 0.
        assertTrue(p.next(NextMode.AUTOMATIC));
        assertEquals(2, p.getCurrentIndex());
        assertTrue(p.next(NextMode.MANUAL));
        assertEquals(0, p.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEveryTrackOnceStartingWithTheCurrent() {
        Playlist p = list(8, PlayOrder.SEQUENTIAL, RepeatMode.OFF);
        p.setCurrentIndex(5);
        // Shuffle is turned on while index 5 is current, so that track counts as already played.
        p.setPlayOrder(PlayOrder.SHUFFLE);
        Set<Integer> seen = new HashSet<Integer>();
        seen.add(p.getCurrentIndex());
        while (p.next(NextMode.AUTOMATIC)) {
            // Set.add returns false for an index already seen, so a repeated track fails here.
            assertTrue(seen.add(p.getCurrentIndex()));
        }
        // The start plus the seven automatic nexts give all 8 tracks once.
        assertEquals(8, seen.size());
    }

    @Test
    public void managerLoadsAStoredPlaylistOnlyWhileYoungEnough() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Playlist saved = list(2, PlayOrder.SEQUENTIAL, RepeatMode.ALL_TRACKS);
        new PlaylistStore(saved).save(app, "stored.json");
        String m = "com.mivorio.dev130378.app269106.PlaylistManager.extra.";
        Intent load = new Intent("com.mivorio.dev130378.app269106.Radio32244.PlaylistManager.action.LOAD")
                .putExtra(m + "FILENAME", "stored.json").putExtra(m + "MAX_AGE_MILLISECS", 60000L);
        // onHandleIntent runs on the test thread, so the broadcast has been sent when it returns.
        Robolectric.buildIntentService(Radio32244_PlaylistManager.class, load).create().get().onHandleIntent(load);
        // Only the most recent broadcast is checked, which is the one this load sent.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertTrue(sent.getAction().endsWith("PLAYLIST_LOADED"));
        Playlist loaded = Radio32244_PlaylistManager.getSharedPlaylist();
        assertTrue(loaded.matches(saved));
        assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());

        // Sleeping 20 ms makes the saved file older than the 10 ms limit set next, so the second
        // load must refuse it.
        Thread.sleep(20);
        load.putExtra(m + "MAX_AGE_MILLISECS", 10L);
        Robolectric.buildIntentService(Radio32244_PlaylistManager.class, load).create().get().onHandleIntent(load);
        sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertTrue(sent.getAction().endsWith("PLAYLIST_NOT_LOADED"));
        // A refused load reports STALE as its status.
        assertEquals("STALE", sent.getStringExtra(m + "STATUS"));
    }
}
