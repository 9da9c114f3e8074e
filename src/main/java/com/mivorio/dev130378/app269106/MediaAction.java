package com.mivorio.dev130378.app269106;

/**
 * Optional player abilities.
 */
public enum MediaAction {
    /**
     * Seeking to a position; the only optional ability listed.
     */
    SEEK_TO
}
