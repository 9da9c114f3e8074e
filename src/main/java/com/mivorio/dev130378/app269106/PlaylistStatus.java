package com.mivorio.dev130378.app269106;

/**
 * Status of a playlist manager's last operation, kept in its preferences and sent in its broadcasts.
 */
public enum PlaylistStatus {
    /**
     * Each row groups one operation: loading, saving, or expanding.
     */
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    SAVING, SAVED, ERROR_SAVING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING
}
