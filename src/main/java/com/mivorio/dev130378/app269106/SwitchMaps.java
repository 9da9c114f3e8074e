/*
 * Builds four static lookup tables, one per enum, that map a constant's ordinal to a case number
 * starting at 1. Slots for constants not listed stay 0, since each array is sized from
 * values().length. The table named for PlaylistError is sized and filled from the PlaylistStatus
 * enum.
 */
package com.mivorio.dev130378.app269106;

/**
 * <p/>
 * Switch maps for the play order, playlist error, playback state and repeat mode enumerations
 */
final class SwitchMaps {

    final static int[] $SwitchMap$com$mivorio$dev130378$app269106$PlayOrder = new int[PlayOrder.values().length];
    /**
     * Sized from PlaylistStatus, so its indexes are PlaylistStatus ordinals.
     */
    final static int[] $SwitchMap$com$mivorio$dev130378$app269106$PlaylistError = new int[PlaylistStatus.values().length];
    final static int[] $SwitchMap$com$mivorio$dev130378$app269106$PlaybackState = new int[PlaybackState.values().length];
    final static int[] $SwitchMap$com$mivorio$dev130378$app269106$RepeatMode = new int[RepeatMode.values().length];

    static {
        // A constant that no longer resolves throws NoSuchFieldError; catching it per assignment
        // keeps the remaining entries filled.
        try {
            $SwitchMap$com$mivorio$dev130378$app269106$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app269106$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            // ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING take 1, 2 and 3 at their
            // PlaylistStatus ordinals.
            $SwitchMap$com$mivorio$dev130378$app269106$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app269106$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app269106$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        // Four playback states map to 1 through 4: Preparing, Stopped, Playing, Paused.
        try {
            $SwitchMap$com$mivorio$dev130378$app269106$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app269106$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app269106$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app269106$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }

        // For example, if ALL_TRACKS has ordinal 2, slot 2 of this table ends up holding 3.
        try {
            $SwitchMap$com$mivorio$dev130378$app269106$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app269106$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app269106$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

    }
}
