package com.mivorio.dev130378.app269106;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Audio preferences shared by the screens.
 */
public final class PodcastPreferences {

    private PodcastPreferences() {
    }

    /**
     * The player type stored under "PLAYER_TYPE" in the default preferences; STREAM if unset.
     */
    public static PlayerType getPlayerType(Context context) {
        // The stored value is a PlayerType name.
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString("PLAYER_TYPE", PlayerType.STREAM.name());
        try {
            return PlayerType.valueOf(name);
        } catch (IllegalArgumentException e) {
            return PlayerType.STREAM;
        }
    }
}
