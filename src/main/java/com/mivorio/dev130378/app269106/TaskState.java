package com.mivorio.dev130378.app269106;

/**
 * Progress of a background load, save or expansion. CANCELLED may be set from another thread.
 */
public enum TaskState {
    PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
