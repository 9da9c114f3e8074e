package com.mivorio.dev130378.app269106;

import java.util.Locale;

/**
 * Media type of an audio item, named in the screens' track-types arrays: "asset" (a file in the
 * playlist's asset folder), "file" (a remote file), "stream" (a live stream), and "pls" or "m3u"
 * (a remote playlist file that expands into streams).
 */
public enum AudioType {
    ASSET, FILE, STREAM, PLS, M3U;

    /**
     * Unknown names count as live streams.
     */
    public static AudioType fromName(String name) {
        // Null and unknown names give STREAM. Case and surrounding spaces are ignored, e.g. " Pls
        // " gives PLS.
        if (name != null) {
            for (AudioType type : values()) {
                // Locale.US keeps "file" as "FILE" where a Turkish locale would turn its i into a
                // dotted capital.
                if (type.name().equals(name.trim().toUpperCase(Locale.US))) {
                    return type;
                }
            }
        }
        return STREAM;
    }

    public boolean isLiveStream() {
        return this == STREAM;
    }

    public boolean isPlaylistFile() {
        return this == PLS || this == M3U;
    }
}
