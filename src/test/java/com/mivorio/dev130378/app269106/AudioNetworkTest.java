/*
 * Runs the playlist expander and the stream status task against a loopback HTTP server. The server
 * returns fixed PLS, M3U and status-page bodies for three paths and 404 for any other path. The
 * expander test checks how remote playlists expand into stream items and that a missing playlist
 * makes build() return null. The status test starts the task once for a page that exists and once
 * for a missing one, then idles the main looper so both callbacks are delivered in order.
 */
package com.mivorio.dev130378.app269106;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Playlist files and Shoutcast status pages served on loopback. */
@RunWith(RobolectricTestRunner.class)
public class AudioNetworkTest {
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // The PLS body lists two entries, and the second has no title; the M3U body has
                // one entry titled Three.
                String body = path.equals("/list.pls")
                        ? "[playlist]\nNumberOfEntries=2\nFile1=http://a.test/one\nTitle1=One\nFile2=http://a.test/two\nLength2=-1\nVersion=2\n"
                        : path.equals("/list.m3u") ? "#EXTM3U\n#EXTINF:-1,Three\nhttp://a.test/three\n"
                        : path.equals("/live/7.html") ? "<html><body>12,1,40,100,30,128,Artist - Song, Live</body></html>" : null;
                byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
                // Unknown paths get a 404 with length -1, which means no body; writing the empty
                // array is then harmless.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void managerExpanderFetchesPlsAndM3uIntoStreams() {
        // The four parallel arrays give each source track's URI, title, description and type.
        Playlist playlist = new PlaylistExpander("id", "Name").setName("Folder")
                .addTracks(new String[] {base + "/list.pls", "song.mp3", base + "/list.m3u"},
                        new String[] {"Station", "Song", "Other"}, new String[] {"d1", "d2", "d3"},
                        new String[] {"pls", "asset", "m3u"})
                .build();
        // The PLS expands to its 2 entries, the asset stays 1 item and the M3U gives 1, so the
        // list holds 4 items.
        assertEquals(4, playlist.size());
        // The second PLS entry has no title of its own, so it takes the title given for the PLS
        // track, Station; expanded entries become stream items.
        String[] expected = {"http://a.test/one One stream", "http://a.test/two Station stream",
                "song.mp3 Song asset", "http://a.test/three Three stream"};
        for (int i = 0; i < 4; i++) {
            AudioItem item = playlist.getItem(i);
            assertEquals(expected[i], item.getUri() + " " + item.getTitle() + " " + item.getSource().name().toLowerCase());
        }
        // If the one playlist cannot be fetched (404 here), build() returns null rather than an
        // empty playlist.
        assertEquals(null, new PlaylistExpander("id", "Name")
                .addTracks(new String[] {base + "/gone.pls"}, new String[] {"x"}, new String[] {""}, new String[] {"pls"}).build());
    }

    @Test
    public void shoutcastStatusPageParsesAndMissingPageReportsNotFound() throws Exception {
        final List<String> results = new ArrayList<String>();
        StreamStatusListener listener = new StreamStatusListener() {
            @Override
            public void onResult(StreamMetadata m) {
                results.add(m.getCurrentListeners() + "," + m.getStatus() + "," + m.getPeakListeners() + ","
                        + m.getMaxListeners() + "," + m.getUniqueListeners() + "," + m.getBitrate() + "," + m.getSongTitle());
            }

            @Override
            public void onError(String url, int code) {
                results.add(url + " " + code);
            }
        };
        StreamStatusTask found = new StreamStatusTask(listener);
        found.execute(base + "/live");
        // get() blocks until the background work is done, but the result callbacks are posted to
        // the main looper and run only at the idle below.
        found.get();
        StreamStatusTask missing = new StreamStatusTask(listener);
        missing.execute(base + "/dead");
        missing.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The seven comma-separated values are mapped in order to current, status, peak, max,
        // unique, bitrate and song title; the title keeps its own comma.
        assertEquals("12,1,40,100,30,128,Artist - Song, Live", results.get(0));
        // A missing page reports the requested URL with code -1.
        assertEquals(base + "/dead -1", results.get(1));
    }
}
