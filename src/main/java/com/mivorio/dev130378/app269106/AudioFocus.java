package com.mivorio.dev130378.app269106;

/**
 * Audio focus held by the player.
 */
public enum AudioFocus {
    /**
     * The two no-focus values differ only in whether ducking is allowed.
     */
    NoFocusNoDuck, NoFocusCanDuck, Focused
}
