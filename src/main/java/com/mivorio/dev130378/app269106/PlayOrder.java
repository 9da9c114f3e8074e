package com.mivorio.dev130378.app269106;

/**
 * Order in which a playlist's tracks are played.
 */
public enum PlayOrder {
    /**
     * SHUFFLE puts the current track first in a new random sequence.
     */
    SEQUENTIAL, SHUFFLE
}
