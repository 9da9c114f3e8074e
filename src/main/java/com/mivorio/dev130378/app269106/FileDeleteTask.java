/*
 * Deletes the file at the first path argument on a background thread and reports whether that
 * succeeded to a DeleteCallback on the UI thread. Cancelling before the delete runs skips it, and
 * onCancelled drops the callback, so no result is reported after a cancel.
 */
package com.mivorio.dev130378.app269106;

import android.os.AsyncTask;

import java.io.File;

final class FileDeleteTask extends AsyncTask<String, Void, Boolean> implements
        Cancellable {
    private DeleteCallback callback = null;

    public FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected final Boolean doInBackground(String... params) {
        // Exactly one path is expected; with no arguments, params[0] throws.
        File file = new File(params[0]);
        boolean result = !isCancelled() && file.delete();
        return result;
    }

    @Override
    protected final void onCancelled() {
        callback = null;
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        if (!isCancelled() && callback != null) {
            callback.onDeleted(result);
        }
    }
}
