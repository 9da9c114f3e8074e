package com.mivorio.dev130378.app269106;

/**
 * How the audio screens hand their items to the player.
 */
public enum PlayerType {
    /**
     * The only way listed: items go to the player as streams.
     */
    STREAM
}
