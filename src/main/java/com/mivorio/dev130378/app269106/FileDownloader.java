package com.mivorio.dev130378.app269106;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Downloads FROM_URI into the file TO_PATH, one request at a time, and broadcasts DOWNLOADING,
 * then DOWNLOADED, CANCELLED or ERROR (with ERROR_MESSAGE), each with FROM_URI and TO_PATH.
 * The action CANCEL stops the running or queued download of FROM_URI.
 */
public class FileDownloader extends IntentService {

	/**
	 * Requests with this action only set cancelUri in onStartCommand. Their queued copy then does
	 * nothing in onHandleIntent.
	 */
	private static final String CANCEL = "com.mivorio.dev130378.app269106.FileDownloader.action.CANCEL";

	/**
	 * URI whose download was asked to stop; set on the main thread, read by the worker.
	 */
	private volatile String cancelUri;

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A cancel must not wait behind the download it stops, so it is taken here at once.
		if (intent != null && CANCEL.equals(intent.getAction())) {
			cancelUri = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.FROM_URI");
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void broadcast(String result, Intent request, String message) {
		Intent intent = new Intent("com.mivorio.dev130378.app269106.FileDownloader.broadcast." + result);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", request.getStringExtra("com.mivorio.dev130378.app269106.extra.FROM_URI"));
		intent.putExtra("com.mivorio.dev130378.app269106.extra.TO_PATH", request.getStringExtra("com.mivorio.dev130378.app269106.extra.TO_PATH"));
		intent.putExtra("com.mivorio.dev130378.app269106.extra.AUTOPLAY", request.getBooleanExtra("com.mivorio.dev130378.app269106.extra.AUTOPLAY", false));
		if (message != null) {
			intent.putExtra("com.mivorio.dev130378.app269106.extra.ERROR_MESSAGE", message);
		}
		sendBroadcast(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The cancel was already taken in onStartCommand, so its queued copy has nothing left to
		// do.
		if (CANCEL.equals(intent.getAction())) {
			return;
		}
		String fromUri = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.FROM_URI");
		File file = new File(intent.getStringExtra("com.mivorio.dev130378.app269106.extra.TO_PATH"));
		// A cancel that came while this request waited stops it before any connection is made. The
		// flag is cleared so a later request for the same URI runs.
		if (fromUri.equals(cancelUri)) {
			cancelUri = null;
			broadcast("CANCELLED", intent, null);
			return;
		}
		// An existing file counts as downloaded unless OVERWRITE is set, and no DOWNLOADING is
		// sent then.
		if (file.exists() && !intent.getBooleanExtra("com.mivorio.dev130378.app269106.extra.OVERWRITE", false)) {
			broadcast("DOWNLOADED", intent, null);
			return;
		}
		broadcast("DOWNLOADING", intent, null);
		String result = "DOWNLOADED";
		String message = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			URLConnection connection = new URL(fromUri).openConnection();
			String accept = intent.getStringExtra("com.mivorio.dev130378.app269106.extra.ACCEPT_HEADER");
			if (accept != null) {
				connection.setRequestProperty("Accept", accept);
			}
			if (connection instanceof HttpURLConnection) {
				HttpURLConnection http = (HttpURLConnection)connection;
				// Any final status other than 200 becomes ERROR, 204 included.
				if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + http.getResponseCode() + " " + http.getResponseMessage());
				}
			}
			String type = connection.getContentType();
			ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.mivorio.dev130378.app269106.extra.UNACCEPTABLE_MIME_TYPES");
			// Only the media type before any parameters is compared, lower-cased: "Text/HTML;
			// charset=utf-8" matches an entry "text/html". Entries must be lower case.
			if (type != null && unacceptable != null && unacceptable.contains(type.split(";")[0].trim().toLowerCase())) {
				throw new IOException("Unacceptable content type " + type);
			}
			in = connection.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				// Cancel is checked once per read of up to 8192 bytes, and the chunk just read is
				// not written.
				if (fromUri.equals(cancelUri)) {
					cancelUri = null;
					result = "CANCELLED";
					break;
				}
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			result = "ERROR";
			message = e.toString();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				// A failing close also turns the result into ERROR, even after a full copy or a
				// cancel.
				result = "ERROR";
				message = e.toString();
			}
		}
		if (!result.equals("DOWNLOADED")) {
			// No partial file is left behind to be taken for a cached one.
			file.delete();
		}
		broadcast(result, intent, message);
	}
}
