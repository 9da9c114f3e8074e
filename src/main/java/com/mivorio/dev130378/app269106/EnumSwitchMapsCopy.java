/*
 * Holds four static tables, one per enum, indexed by ordinal, each mapping a listed constant to a
 * case number from 1 upward. Switch code can index these tables instead of relying on ordinal
 * values directly. Each table is sized from values().length, so constants not assigned here read
 * as 0.
 */
package com.mivorio.dev130378.app269106;

/**
 * <p/>
 * Switch maps for the play order, playlist error, playback state and repeat mode enumerations
 */
final class EnumSwitchMapsCopy {

    /**
     * For example, if SEQUENTIAL has ordinal 0 and SHUFFLE ordinal 1, this table ends up as {1, 2}
     * followed by zeros for any further constants.
     */
    final static int[] $SwitchMap$com$mivorio$dev130378$app269106$PlayOrder = new int[PlayOrder.values().length];
    final static int[] $SwitchMap$com$mivorio$dev130378$app269106$PlaylistError = new int[PlaylistError.values().length];
    final static int[] $SwitchMap$com$mivorio$dev130378$app269106$PlaybackState = new int[PlaybackState.values().length];
    final static int[] $SwitchMap$com$mivorio$dev130378$app269106$RepeatMode = new int[RepeatMode.values().length];

    static {
        // Each assignment sits in its own try block, so a constant missing at run time raises a
        // NoSuchFieldError that is swallowed, and only that one entry stays 0.
        try {
            $SwitchMap$com$mivorio$dev130378$app269106$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app269106$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$mivorio$dev130378$app269106$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app269106$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app269106$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        // The playback state table covers four constants, numbered 1 to 4 in the order Preparing,
        // Stopped, Playing, Paused.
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

        // Repeat modes take 1 to 3 in the order OFF, ONE_TRACK, ALL_TRACKS.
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
