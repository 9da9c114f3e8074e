/*
 * Receives whether a deletion succeeded, as reported by FileDeleteTask.
 */
package com.mivorio.dev130378.app269106;

public interface DeleteCallback {
    public void onDeleted(boolean result);
}
