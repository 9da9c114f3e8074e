/*
 * Builds three lookup tables that turn the ordinal of a PlaylistError, PlaybackState or RepeatMode
 * value into a small case number starting at 1, for use by switch statements over those enums.
 * Each table is sized by its enum's values().length, so every ordinal is a valid index. Any
 * constant not listed keeps the default value 0.
 */
package com.mivorio.dev130378.app269106;

final class PlaybackStateMap {
    static final int[] $SwitchMap$com$mivorio$dev130378$app269106$PlaylistError = new int[PlaylistError.values().length];
    static final int[] $SwitchMap$com$mivorio$dev130378$app269106$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev130378$app269106$RepeatMode;

    static {
        // Each assignment has its own try block. If a constant is absent from the enum at run
        // time, the resulting NoSuchFieldError skips only that entry, and the rest of the table is
        // still filled.
        try {
            $SwitchMap$com$mivorio$dev130378$app269106$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app269106$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app269106$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$mivorio$dev130378$app269106$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev130378$app269106$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app269106$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app269106$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app269106$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$mivorio$dev130378$app269106$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev130378$app269106$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app269106$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app269106$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
