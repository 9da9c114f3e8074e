/*
 * Shows a message as a short toast with the RSS service as context; it must run on a thread with a
 * Looper, such as the main thread.
 */
package com.mivorio.dev130378.app269106;

import android.widget.Toast;

final class ToastMessageRunnable implements Runnable {
    final RssService service;
    String message;

    public ToastMessageRunnable(RssService service, String message) {
        this.service = service;
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(service, message, Toast.LENGTH_SHORT).show();
    }
}
