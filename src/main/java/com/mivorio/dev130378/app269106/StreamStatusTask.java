package com.mivorio.dev130378.app269106;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's Shoutcast status page (&lt;stream&gt;/7.html) in the background and hands
 * the StreamMetadata to the listener, or an error code with the stream URL.
 */
public final class StreamStatusTask extends AsyncTask<String, Void, StreamMetadata>
        implements CancellableTask {
    /** The page is missing (HTTP status other than 200). */
    static final int ERROR_NOT_FOUND = -1;
    /** The server could not be reached. */
    static final int ERROR_CONNECTION = -2;
    /** The page is not a 7.html status line. */
    static final int ERROR_FORMAT = -3;

    /**
     * The url and errorCode fields are set in doInBackground and read in onPostExecute, which
     * AsyncTask runs afterwards on the main thread.
     */
    private StreamStatusListener listener;
    private String url;
    private int errorCode;

    public StreamStatusTask(final StreamStatusListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamMetadata doInBackground(final String... urls) {
        // Exactly one URL is expected; it is kept so that onError can name it.
        url = urls[0];
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url.replaceAll("/+$", "") + "/7.html").openConnection();
            // Shoutcast v1 servers answer 7.html only to browser agents.
            conn.setRequestProperty("User-Agent", "Mozilla/5.0");
            // Each limit is 10 s, so a silent server ends as ERROR_CONNECTION through the timeout
            // exception rather than hanging.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200 is reported as ERROR_NOT_FOUND.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                errorCode = ERROR_NOT_FOUND;
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The loop stops early once the task is cancelled; a cancelled task's result never
            // reaches the listener.
            while ((n = in.read(buffer)) != -1 && !isCancelled()) {
                out.write(buffer, 0, n);
            }
            in.close();
            StreamMetadata metadata = StreamMetadata.parse(out.toString("UTF-8"));
            // parse returns null for a body not in 7.html form; the code set here makes
            // onPostExecute report a format error.
            if (metadata == null) {
                errorCode = ERROR_FORMAT;
            }
            return metadata;
        } catch (IOException e) {
            errorCode = ERROR_CONNECTION;
            return null;
        } finally {
            // The connection is disconnected on every path, including the non-200 return.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onCancelled() {
        // A cancelled task never delivers a result.
        listener = null;
    }

    @Override
    protected void onPostExecute(final StreamMetadata metadata) {
        if (isCancelled() || listener == null) {
            return;
        }
        if (metadata != null) {
            listener.onResult(metadata);
        } else {
            // The listeners only record the failing page; the empty result then shows the item's
            // own info and closes the "getting track info" dialog.
            listener.onError(url, errorCode);
            listener.onResult(StreamMetadata.empty());
        }
    }
}
