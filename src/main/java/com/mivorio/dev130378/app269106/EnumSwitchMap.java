/*
 * Builds lookup tables that turn an enum constant's ordinal into a small case number, one table
 * each for PlaylistError, PlaybackState and RepeatMode. Switch code can then index a table with
 * ordinal() instead of comparing constants. Numbers start at 1 in the order the assignments
 * appear, and a slot left unassigned stays 0, which matches no case. All three tables are filled
 * once, when the class is first initialised.
 */
package com.mivorio.dev130378.app269106;

/**
 * Holds the ordinal-to-case tables for switch statements over enums.
 */
final class EnumSwitchMap
{

    /**
     * Sized from values().length so every ordinal is a valid index; it is allocated at
     * declaration, which runs before the static block fills it.
     */
    static final int[] $SwitchMap$com$mivorio$dev130378$app269106$PlaylistError = new int[PlaylistError.values().length];
    /**
     * Allocated inside the static block, just before its own entries are written.
     */
    static final int[] $SwitchMap$com$mivorio$dev130378$app269106$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev130378$app269106$RepeatMode;

    static {
        // Each assignment sits in its own try, so a constant missing from the enum at run time
        // (NoSuchFieldError) only leaves its slot at 0 and the rest of the table is still filled.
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
            // Example: Playing maps to 3 and Paused to 4, whatever their ordinals in PlaybackState
            // are.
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
