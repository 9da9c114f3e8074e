package com.mivorio.dev130378.app269106;

/**
 * State of the audio player. The names are sent in broadcasts and read back with valueOf.
 */
public enum PlaybackState {
    /**
     * Renaming a constant breaks valueOf on names already sent in broadcasts.
     */
    Preparing, Stopped, Playing, Paused
}
