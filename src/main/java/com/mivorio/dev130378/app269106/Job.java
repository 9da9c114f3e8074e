/*
 * A unit of work that is run and can then be asked whether it has finished.
 */
package com.mivorio.dev130378.app269106;

public interface Job {
    void run();
    boolean isDone();
}
