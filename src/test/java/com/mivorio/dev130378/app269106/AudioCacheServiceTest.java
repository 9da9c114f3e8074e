/*
 * Tests the download cache service against a loopback HTTP server that serves one fake track and
 * answers 404 to every other path. The bound service's work is done by separate intent services,
 * so drain() idles the main looper and runs each started FileDownloader, AudioCacheSaver or
 * AudioCacheLoader intent by hand, in the order they were started. bindCache() must run first in
 * each service test. It binds through the service's own binder, switches to the cache file and
 * drains, so the map is loaded before any assertion. A last test round-trips the cache map through
 * a Parcel.
 */
package com.mivorio.dev130378.app269106;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * The bytes are not real audio; they only need to survive the download unchanged so the file
     * can be compared with them.
     */
    private static final byte[] TRACK = "ID3 not really an mp3".getBytes();
    private Application app;
    private HttpServer server;
    private String base;
    private AudioCacheService bound;

    @Before public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system pick a free port, which is read back for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            boolean found = ex.getRequestURI().getPath().equals("/track.mp3");
            ex.getResponseHeaders().add("Content-Type", "audio/mpeg");
            // A length of -1 tells HttpServer to send no body, so the 404 reply is headers only.
            ex.sendResponseHeaders(found ? 200 : 404, found ? TRACK.length : -1);
            if (found) ex.getResponseBody().write(TRACK);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After public void tearDown() { server.stop(0); }

    /** Idles the main looper and hands every started intent to the real service, as the system would
     *  (the bound cache service itself is already created). */
    private void drain() {
        // Each pass idles the looper first so callbacks queued by the previous handler can start
        // further services; the loop ends when nothing more has been started.
        for (Intent next; (next = idleAndNext()) != null; ) {
            String cls = next.getComponent().getClassName();
            if (cls.equals(FileDownloader.class.getName())) {
                // onHandleIntent is called directly, so the work runs on the test thread and is
                // finished when this line returns.
                Robolectric.buildIntentService(FileDownloader.class, next).create().get().onHandleIntent(next);
            } else if (cls.equals(AudioCacheSaver.class.getName())) {
                Robolectric.buildIntentService(AudioCacheSaver.class, next).create().get().onHandleIntent(next);
            } else if (cls.equals(AudioCacheLoader.class.getName())) {
                Robolectric.buildIntentService(AudioCacheLoader.class, next).create().get().onHandleIntent(next);
            }
        }
    }

    private Intent idleAndNext() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    /** Creates the service and binds it through its own binder, as the audio screen does. */
    private ServiceController<AudioCacheService> bindCache() {
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        Intent intent = new Intent(app, AudioCacheService.class);
        // Registers the service's real binder so bindService hands it to the connection below
        // instead of a stub.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioCacheService.class), controller.get().onBind(intent));
        app.bindService(intent, new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder binder) {
                bound = (AudioCacheService) ((ServiceBinder) binder).getService();
            }
            @Override public void onServiceDisconnected(ComponentName name) { }
        }, Context.BIND_AUTO_CREATE);
        // onServiceConnected is posted to the main looper, so bound stays null until this idle.
        shadowOf(Looper.getMainLooper()).idle();
        // Switching the cache starts the loader; the drain runs it so the map is populated before
        // the caller uses it.
        bound.switchCache("Audio61566_cache.dat");
        drain();
        return controller;
    }

    @Test public void downloadsSavesReloadsAndDeletesATrack() throws Exception {
        String url = base + "/track.mp3";
        ServiceController<AudioCacheService> controller = bindCache();
        assertFalse(bound.contains(url)); // no cache file yet: loaded empty

        // Both flags are false; the call only queues the download, which the following drain
        // performs.
        assertTrue(bound.download(url, false, false));
        drain();
        String path = bound.getFilePath(url);
        assertTrue(path.startsWith(bound.getCacheDirPath()));
        assertArrayEquals(TRACK, Files.readAllBytes(new File(path).toPath()));
        assertTrue(bound.isCached(url));
        assertEquals(CacheState.DOWNLOADED, bound.getStatus(url));

        // Destroying the service starts the saver, and the drain runs it so the map is on disk
        // before the rebind.
        controller.destroy(); // saves the map
        drain();
        // A fresh service instance reloads the saved map, so the entry and its path must come back
        // unchanged.
        bindCache();
        assertTrue(bound.isCached(url));
        assertEquals(path, bound.getFilePath(url));

        assertTrue(bound.deleteItem(url));
        // Deletion finishes outside the drained services, so this polls up to 200 times, 10 ms
        // apart (about 2 s), idling the looper each time.
        for (int i = 0; i < 200 && bound.isCached(url); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(bound.isCached(url));
        // After deletion the item returns to READY rather than NONE, and its file is gone.
        assertEquals(CacheState.READY, bound.getStatus(url));
        assertFalse(new File(path).exists());
    }

    @Test public void failedDownloadsEndInErrorWithoutAFile() throws Exception {
        // Binding and then closing a socket gives a port on which nothing listens, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        String unreachable = "http://127.0.0.1:" + closed.getLocalPort() + "/track.mp3";
        closed.close();
        bindCache();
        // Covers two failures: an HTTP 404 from the live server and a refused connection; both
        // must end in ERROR with no file left behind.
        for (String url : new String[] { base + "/missing.mp3", unreachable }) {
            assertTrue(bound.download(url, false, false));
            drain();
            assertEquals(url, CacheState.ERROR, bound.getStatus(url));
            assertFalse(bound.isCached(url));
            assertFalse(new File(bound.getFilePath(url)).exists());
        }
    }

    @Test public void cacheMapSurvivesAParcelAndReportsStates() {
        AudioCacheMap map = new AudioCacheMap();
        CacheState[] seen = new CacheState[1];
        // The listener keeps only the most recent status it was told about.
        map.setListener((uri, status) -> seen[0] = status);
        map.setFilePath("u", "/x/u.mp3");
        map.setDownloaded("u", true);
        map.setStatus("u", CacheState.QUEUED);
        assertEquals(CacheState.QUEUED, seen[0]);
        Parcel parcel = Parcel.obtain();
        map.writeToParcel(parcel, 0);
        // The read position must be rewound to the start, or the creator would read past the
        // written data.
        parcel.setDataPosition(0);
        AudioCacheMap copy = AudioCacheMap.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertTrue(copy.getItem("u").isCached());
        assertEquals(CacheState.QUEUED, copy.getItem("u").getState());
        assertEquals("/x/u.mp3", copy.getFilePath("u"));
        assertFalse(copy.contains("v"));
        // An unknown key is not contained, yet getItem still returns an item in the NONE state
        // rather than null.
        assertEquals(CacheState.NONE, copy.getItem("v").getState());
    }
}
