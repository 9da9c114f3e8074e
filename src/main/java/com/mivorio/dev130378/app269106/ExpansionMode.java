package com.mivorio.dev130378.app269106;

/**
 * How a playlist's playlist-file entries get expanded into tracks.
 */
public enum ExpansionMode {
    /**
     * The only constant, so every playlist uses it.
     */
    AUTOMATIC
}
