/*
 * A single readiness check that callers query through isReady(), with no state of its own.
 */
package com.mivorio.dev130378.app269106;

public interface Condition {
    boolean isReady();
}
