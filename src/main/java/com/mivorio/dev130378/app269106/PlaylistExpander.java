/*
 * Collects playlist settings and the parallel file, title, description and type arrays through
 * chained setters, then build() turns them into AudioItems and a Playlist. The volatile state goes
 * from PENDING to RUNNING and ends as FINISHED, FAILED or CANCELLED. cancel() may come from
 * another thread, and build() checks it between tracks.
 */
package com.mivorio.dev130378.app269106;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds a Playlist. A screen builds one with new PlaylistExpander(context) from its resource
 * arrays, as they are. A playlist manager builds one with new PlaylistExpander(id, name) on its
 * worker thread, and there build() fetches each track whose type is a playlist file (.pls or
 * .m3u) and puts the streams it lists in its place.
 */
public final class PlaylistExpander {
    /**
     * This is true only for the id-and-name constructor, and it decides whether playlist-file
     * tracks are fetched.
     */
    private final boolean expanding;
    private String id;
    private String name;
    private String folder;
    private String owner;
    private ExpansionMode expansionMode = ExpansionMode.AUTOMATIC;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * These are empty by default, so build() without addTracks() gives an empty playlist.
     */
    private String[] files = new String[0];
    private String[] titles = new String[0];
    private String[] descriptions = new String[0];
    private String[] types = new String[0];
    /**
     * Volatile so that a cancel() from one thread is seen by build() running on another.
     */
    private volatile TaskState state = TaskState.PENDING;

    public PlaylistExpander(Context context) {
        // The context is not used; id and name stay null, and build() falls back to the folder for
        // both.
        this.expanding = false;
    }

    public PlaylistExpander(String id, String name) {
        this.expanding = true;
        this.id = id;
        this.name = name;
    }

    /**
     * The playlist's key, which is also its asset folder; it serves as id and name unless the
     * manager constructor gave those.
     */
    public PlaylistExpander setName(String folder) {
        this.folder = folder;
        return this;
    }

    public PlaylistExpander setResources(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
        Resources res = context.getResources();
        return addTracks(res.getStringArray(filesId), res.getStringArray(titlesId),
                res.getStringArray(descriptionsId), res.getStringArray(typesId));
    }

    public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // The arrays are kept as given. files sets the track count; shorter title or description
        // arrays give empty strings, and a shorter types array passes null to AudioType.fromName.
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = types;
        return this;
    }

    public PlaylistExpander setExpansionMode(ExpansionMode mode) {
        this.expansionMode = mode;
        return this;
    }

    public PlaylistExpander setPlayOrder(PlayOrder order) {
        this.playOrder = order;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode mode) {
        this.repeatMode = mode;
        return this;
    }

    /**
     * Class name of the activity that shows the playlist.
     */
    public PlaylistExpander setOwner(String className) {
        this.owner = className;
        return this;
    }

    /**
     * Returns null when cancelled or when a playlist file cannot be fetched.
     */
    public Playlist build() {
        // A cancel before build starts returns at once without touching the state.
        if (state == TaskState.CANCELLED) {
            return null;
        }
        state = TaskState.RUNNING;
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < files.length; i++) {
            String title = i < titles.length ? titles[i] : "";
            String description = i < descriptions.length ? descriptions[i] : "";
            AudioType type = AudioType.fromName(i < types.length ? types[i] : null);
            if (expanding && type.isPlaylistFile()) {
                try {
                    // cancel() does not interrupt a fetch already under way; its result is dropped
                    // by the check after it.
                    items.addAll(fetch(files[i], type, title, description));
                } catch (IOException e) {
                    e.printStackTrace();
                    // A cancel that came during the failed fetch keeps CANCELLED, so isCancelled()
                    // still reports it.
                    if (state != TaskState.CANCELLED) {
                        state = TaskState.FAILED;
                    }
                    return null;
                }
            } else {
                items.add(new AudioItem(files[i], title, description, type));
            }
            if (state == TaskState.CANCELLED) {
                return null;
            }
        }
        state = TaskState.FINISHED;
        // Example: new PlaylistExpander(context).setName("rock") builds a playlist whose id, name
        // and folder are all rock.
        return new Playlist(id != null ? id : folder, name != null ? name : folder, folder, owner, items,
                expansionMode, playOrder, repeatMode);
    }

    /**
     * The streams a .pls or .m3u file lists; entries without a title of their own take the title
     * of the playlist file.
     */
    private static List<AudioItem> fetch(String url, AudioType type, String title, String description) throws IOException {
        URL base = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) base.openConnection();
        // Connect and read each time out after 15 seconds with an IOException, which makes build()
        // return null.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        List<AudioItem> items = new ArrayList<AudioItem>();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            // TreeMaps keyed by the entry number keep PLS entries in numeric order, so File2 comes
            // before File10 whatever order the lines appear in.
            Map<Integer, String> plsFiles = new TreeMap<Integer, String>();
            Map<Integer, String> plsTitles = new TreeMap<Integer, String>();
            String entryTitle = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (type == AudioType.PLS) {
                    int eq = line.indexOf('=');
                    // Keys are lowercased so File1 and file1 match alike; a line with no '=', or
                    // one starting with it, gets an empty key and is skipped.
                    String key = eq > 0 ? line.substring(0, eq).toLowerCase() : "";
                    if (key.matches("file\\d+")) {
                        // Each location is resolved against the playlist file's own URL, so
                        // relative paths work and absolute ones pass through unchanged.
                        plsFiles.put(Integer.valueOf(key.substring(4)), new URL(base, line.substring(eq + 1).trim()).toString());
                    } else if (key.matches("title\\d+")) {
                        plsTitles.put(Integer.valueOf(key.substring(5)), line.substring(eq + 1).trim());
                    }
                } else if (line.startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    // An #EXTINF title applies only to the next stream line and is then reset; a
                    // line without a comma gives no title.
                    entryTitle = comma >= 0 ? line.substring(comma + 1).trim() : null;
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    items.add(new AudioItem(new URL(base, line).toString(), pick(entryTitle, title), description, AudioType.STREAM));
                    entryTitle = null;
                }
            }
            reader.close();
            // PLS streams are added only after the whole file is read, since a title may come
            // after its File line.
            for (Map.Entry<Integer, String> file : plsFiles.entrySet()) {
                items.add(new AudioItem(file.getValue(), pick(plsTitles.get(file.getKey()), title), description, AudioType.STREAM));
            }
        } finally {
            conn.disconnect();
        }
        return items;
    }

    private static String pick(String entryTitle, String fallback) {
        // An empty title counts as missing, so pick("", "Jazz") gives Jazz.
        return entryTitle != null && entryTitle.length() > 0 ? entryTitle : fallback;
    }

    public void cancel() {
        state = TaskState.CANCELLED;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
