/*
 * Holds static int tables mapping the ordinal of each ErrorType, PlaybackState and RepeatMode
 * constant to a case number from 1 upward. The number for a constant stays the same if the enum's
 * constants are reordered.
 */
package com.mivorio.dev130378.app269106;

// Referenced classes of package com.mivorio.dev130378.app269106:
//			ErrorType, PlaybackState, RepeatMode

final class SwitchMapHolder
{
	/**
	 * One slot per ordinal via values(); any slot left unassigned keeps the default 0, outside the
	 * 1-based case numbers.
	 */
	static final int $SwitchMap$com$mivorio$dev130378$app269106$ErrorType[] = new int[ErrorType.values().length];
	static final int $SwitchMap$com$mivorio$dev130378$app269106$PlaybackState[];
	static final int $SwitchMap$com$mivorio$dev130378$app269106$RepeatMode[];

	static
	{
		// A separate try around each store means a constant removed from the enum raises
		// NoSuchFieldError only for itself; the error is swallowed and that slot stays 0.
		try {
			$SwitchMap$com$mivorio$dev130378$app269106$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
		} catch(NoSuchFieldError _ex) {}
		try {
			$SwitchMap$com$mivorio$dev130378$app269106$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
		} catch(NoSuchFieldError _ex) {}
		try {
			$SwitchMap$com$mivorio$dev130378$app269106$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
		} catch(NoSuchFieldError _ex) {}
		$SwitchMap$com$mivorio$dev130378$app269106$PlaybackState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$mivorio$dev130378$app269106$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch(NoSuchFieldError _ex) {}
		try {
			$SwitchMap$com$mivorio$dev130378$app269106$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch(NoSuchFieldError _ex) {}
		try {
			$SwitchMap$com$mivorio$dev130378$app269106$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch(NoSuchFieldError _ex) {}
		try {
			$SwitchMap$com$mivorio$dev130378$app269106$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch(NoSuchFieldError _ex) {}
		// Example: if ALL_TRACKS has ordinal 0, entry 0 here becomes 3, while OFF and ONE_TRACK
		// get 1 and 2 at their own ordinals.
		$SwitchMap$com$mivorio$dev130378$app269106$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$mivorio$dev130378$app269106$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch(NoSuchFieldError _ex) {}
		try {
			$SwitchMap$com$mivorio$dev130378$app269106$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch(NoSuchFieldError _ex) {}
		try {
			$SwitchMap$com$mivorio$dev130378$app269106$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch(NoSuchFieldError _ex) {}
	}
}
