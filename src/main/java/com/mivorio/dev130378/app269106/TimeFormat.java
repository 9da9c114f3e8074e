package com.mivorio.dev130378.app269106;

/**
 * Formats a play position.
 */
public final class TimeFormat {

    private TimeFormat() {
    }

    /**
     * "m:ss"; a negative (unknown) position shows as 0:00.
     */
    public static String format(int ms) {
        // Minutes are not capped at 59. For example, 90 000 ms gives "1:30" and 3 723 000 ms gives
        // "62:03".
        int seconds = Math.max(ms, 0) / 1000;
        int secs = seconds % 60;
        return (seconds / 60) + ":" + (secs < 10 ? "0" : "") + secs;
    }
}
