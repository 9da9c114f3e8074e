package com.mivorio.dev130378.app269106;

/**
 * What a playlist does at its end: stop, repeat the current track or start over.
 */
public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
