package com.mivorio.dev130378.app269106;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of tracks with the position, order and repeat rules the player follows. Built by
 * PlaylistExpander, saved and loaded by PlaylistStore, played by AudioService.
 */
public final class Playlist {
    private final String id;
    private final String name;
    private final String folder;
    private final String owner;
    private final List<AudioItem> items;
    final ExpansionMode expansionMode;

    // The play sequence as track indexes: 0..n-1, or a permutation when shuffled.
    private final List<Integer> sequence = new ArrayList<Integer>();
    /**
     * -1 means no current track. setCurrentIndex keeps it at -1 or a valid index.
     */
    private int currentIndex = -1;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaybackState playerState = PlaybackState.Stopped;

    Playlist(String id, String name, String folder, String owner, List<AudioItem> items,
             ExpansionMode expansionMode, PlayOrder playOrder, RepeatMode repeatMode) {
        // Null strings are stored as empty so id.equals in isSameAs cannot throw.
        this.id = id != null ? id : "";
        this.name = name != null ? name : "";
        this.folder = folder != null ? folder : "";
        this.owner = owner;
        // Copied, so later changes to the caller's list do not reach this playlist.
        this.items = new ArrayList<AudioItem>(items);
        this.expansionMode = expansionMode != null ? expansionMode : ExpansionMode.AUTOMATIC;
        this.repeatMode = repeatMode != null ? repeatMode : RepeatMode.OFF;
        // currentIndex is still -1 here, so a shuffled start pins no track first.
        setPlayOrder(playOrder != null ? playOrder : PlayOrder.SEQUENTIAL);
    }

    /**
     * Whether the tracks named by these arrays include playlist files that a manager must expand.
     */
    public static boolean isExpandable(Context context, int typesArrayId, int filesArrayId) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(typesArrayId);
        String[] files = res.getStringArray(filesArrayId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            // Only pairs present in both arrays are checked, and an entry with an empty file name
            // does not count.
            if (AudioType.fromName(types[i]).isPlaylistFile() && files[i].length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Comparisons need no preparation; kept for the screens that call it before comparing.
     */
    public static void prepareComparison() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The folder (under assets) that holds this playlist's asset items.
     */
    public String getFolder() {
        return folder;
    }

    /**
     * Class name of the activity that shows this playlist.
     */
    public String getOwner() {
        return owner;
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getItemUri(int index) {
        return isValidIndex(index) ? items.get(index).getUri() : null;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // The first item for which isSameItem holds wins; -1 when none does.
            if (items.get(i).isSameItem(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // Exact string match; the first match wins.
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The current track's index, or -1 when none is chosen.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // Any out-of-range index, and any index on an empty list, clears the selection.
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public boolean isCurrentIndex(int index) {
        // -1 never counts as current, even while nothing is chosen.
        return index != -1 && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * Moves to the next track in play order. At the end it wraps around unless repeat is OFF, in
     * which case it stays and returns false. A track that ends (AUTOMATIC) under ONE_TRACK repeat
     * stays current.
     */
    public boolean next(NextMode mode) {
        if (items.isEmpty()) {
            return false;
        }
        if (currentIndex == -1) {
            // With no current track, both next and previous start at the head of the sequence:
            // track 0, or the first shuffled track.
            currentIndex = sequence.get(0);
            return true;
        }
        // Checked before the end test, so ONE_TRACK also replays the last track. A MANUAL move
        // wraps at the end as under any mode but OFF.
        if (mode == NextMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK) {
            return true;
        }
        // Example: with sequence [2,0,1] and current 0, position 2 gives track 1. From 1, position
        // 3 wraps to track 2 unless repeat is OFF.
        int pos = sequence.indexOf(currentIndex) + 1;
        if (pos >= sequence.size()) {
            if (repeatMode == RepeatMode.OFF) {
                return false;
            }
            pos = 0;
        }
        currentIndex = sequence.get(pos);
        return true;
    }

    /**
     * Moves to the previous track in play order; at the start it wraps to the end unless repeat is
     * OFF, in which case it stays and returns false.
     */
    public boolean previous() {
        if (items.isEmpty()) {
            return false;
        }
        if (currentIndex == -1) {
            currentIndex = sequence.get(0);
            return true;
        }
        // Example: with sequence [2,0,1] and current 2, position -1 wraps to track 1 unless repeat
        // is OFF.
        int pos = sequence.indexOf(currentIndex) - 1;
        if (pos < 0) {
            if (repeatMode == RepeatMode.OFF) {
                return false;
            }
            pos = sequence.size() - 1;
        }
        currentIndex = sequence.get(pos);
        return true;
    }

    public PlayOrder getPlayOrder() {
        return playOrder;
    }

    /**
     * SHUFFLE draws a new random sequence that starts with the current track, so every other track
     * plays once before the end.
     */
    public void setPlayOrder(PlayOrder order) {
        playOrder = order;
        // Rebuilt each time, so going back to SEQUENTIAL restores the order 0..n-1.
        sequence.clear();
        for (int i = 0; i < items.size(); i++) {
            sequence.add(i);
        }
        if (order == PlayOrder.SHUFFLE) {
            Collections.shuffle(sequence);
            if (currentIndex != -1) {
                // Integer.valueOf makes this remove the value, not the element at that position.
                sequence.remove(Integer.valueOf(currentIndex));
                sequence.add(0, currentIndex);
            }
        }
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        // The sequence is kept; only wrapping at the ends and the replay of one track change.
        repeatMode = mode;
    }

    public PlaybackState getPlayerState() {
        return playerState;
    }

    public void setPlaybackState(PlaybackState state) {
        playerState = state;
    }

    /**
     * Same logical playlist (same id), even as another instance; null-safe.
     */
    public boolean isSameAs(Playlist other) {
        // Only ids are compared. Names, tracks and their order may differ.
        return other != null && id.equals(other.id);
    }

    /**
     * Same playlist holding the same tracks in the same places.
     */
    public boolean matches(Playlist other) {
        // Tracks are compared with isSameItem, so same-id playlists with reordered tracks do not
        // match.
        if (!isSameAs(other) || other.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSameItem(other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    List<AudioItem> getItems() {
        // The live list, not a copy. The sequence is only rebuilt by setPlayOrder, so any change
        // in size must be followed by it.
        return items;
    }
}
