/*
 * Stores one playlist in a private file as a save time in ms on the first line and a JSON object
 * after it. load() reads the time into timestamp and keeps the remaining text. getPlaylist() then
 * decodes that text, and save() writes the playlist given to the constructor. The public state
 * goes from PENDING to RUNNING and then to FINISHED, FAILED or CANCELLED. fail() and the end of
 * load() leave in place a CANCELLED set from another thread.
 */
package com.mivorio.dev130378.app269106;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist to a private file and loads it back. The file's first line is the time it was
 * saved (ms); the JSON playlist follows. load() reads the file and its time, so a manager can
 * refuse an old file before getPlaylist() decodes the playlist.
 */
public final class PlaylistStore {
    /** May be set to CANCELLED from another thread to stop a load. */
    public volatile TaskState state = TaskState.PENDING;
    /** When the loaded file was saved, in ms since the epoch. */
    public long timestamp;

    /**
     * Only save() reads this; the no-argument constructor leaves it null, for instances that only
     * load.
     */
    private final Playlist playlist;
    /**
     * Text after the time line, with a '\n' after each line; null until a load() gets past the
     * time line.
     */
    private String body;

    public PlaylistStore() {
        this(null);
    }

    public PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * @throws java.io.FileNotFoundException when no such file was saved
     */
    public void load(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename), "UTF-8"));
            // An empty file makes readLine() return null, which String.valueOf turns into "null".
            // Long.parseLong then throws, so the caller gets "No save time" instead of a
            // NullPointerException.
            timestamp = Long.parseLong(String.valueOf(reader.readLine()).trim());
            StringBuilder text = new StringBuilder();
            String line;
            // The state is checked before each line, so a cancel stops reading at the next line
            // and body keeps only the lines read so far.
            while (state != TaskState.CANCELLED && (line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
            body = text.toString();
        } catch (NumberFormatException e) {
            fail();
            throw new IOException("No save time in " + filename);
        } catch (IOException e) {
            fail();
            throw e;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        // A cancel during the read stays CANCELLED, so a caller can tell a cut-short body from a
        // complete one.
        if (state != TaskState.CANCELLED) {
            state = TaskState.FINISHED;
        }
    }

    /**
     * Decodes the playlist that load() read.
     */
    public Playlist getPlaylist(Context context) throws IOException {
        // Returns null when load() never reached the body, for example before any load or when the
        // time line was bad.
        if (body == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            JSONArray array = json.getJSONArray("items");
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // A missing optional field reads as "", a missing "uri" or "type" throws
                // JSONException, and an unknown type name throws IllegalArgumentException. Both
                // cases are turned into an IOException below.
                items.add(new AudioItem(item.getString("uri"), item.optString("title"), item.optString("description"),
                        AudioType.valueOf(item.getString("type")), item.optString("artist"),
                        item.optString("album"), item.optString("year")));
            }
            // "owner" is read as null when absent, the form save() produces for a null owner,
            // because org.json's put drops a key whose value is null.
            Playlist result = new Playlist(json.getString("id"), json.optString("name"), json.optString("folder"),
                    json.has("owner") ? json.getString("owner") : null, items,
                    ExpansionMode.valueOf(json.getString("expansionMode")),
                    PlayOrder.valueOf(json.getString("playOrder")), RepeatMode.valueOf(json.getString("repeatMode")));
            // A file without "currentIndex" gets -1.
            result.setCurrentIndex(json.optInt("currentIndex", -1));
            return result;
        } catch (JSONException e) {
            fail();
            throw new IOException("Bad playlist file: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            fail();
            throw new IOException("Bad playlist file: " + e.getMessage());
        }
    }

    public void save(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        try {
            JSONArray items = new JSONArray();
            for (AudioItem item : playlist.getItems()) {
                items.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                        .put("description", item.getDescription()).put("type", item.getSource().name())
                        .put("artist", item.getArtist()).put("album", item.getAlbum()).put("year", item.getYear()));
            }
            // Every enum is written by name() so that valueOf() in getPlaylist() reads it back; a
            // renamed constant makes older files fail to decode.
            JSONObject json = new JSONObject().put("id", playlist.getId()).put("name", playlist.getName())
                    .put("folder", playlist.getFolder()).put("owner", playlist.getOwner())
                    .put("expansionMode", playlist.expansionMode.name())
                    .put("playOrder", playlist.getPlayOrder().name()).put("repeatMode", playlist.getRepeatMode().name())
                    .put("currentIndex", playlist.getCurrentIndex()).put("items", items);
            // The time is taken before writing and also stays in the field, so after a save
            // timestamp matches the file's first line.
            timestamp = System.currentTimeMillis();
            // MODE_PRIVATE replaces any earlier file with this name.
            Writer writer = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE), "UTF-8");
            try {
                writer.write(timestamp + "\n" + json.toString() + "\n");
            } finally {
                writer.close();
            }
            state = TaskState.FINISHED;
        } catch (JSONException e) {
            fail();
            throw new IOException(e.getMessage());
        } catch (IOException e) {
            fail();
            throw e;
        }
    }

    /**
     * A failure after a cancel still reports CANCELLED, so callers see the cancel rather than the
     * error it caused.
     */
    private void fail() {
        if (state != TaskState.CANCELLED) {
            state = TaskState.FAILED;
        }
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isFailed() {
        return state == TaskState.FAILED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
