package com.mivorio.dev130378.app269106;

/**
 * Anything whose execution can be cancelled, optionally interrupting it.
 */
public interface Cancellable {
    /**
     * Attempts to cancel execution of this task.
     *
     * @param mayInterruptIfRunning
     *            Whether a running task may be interrupted.
     *
     * @return Whether the task was cancelled.
     */
    public boolean cancel(boolean mayInterruptIfRunning);
}
