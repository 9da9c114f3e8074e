/*
 * Runs each request on the IntentService worker thread. It opens the item's audio, as an asset
 * under AUDIO_FOLDER or through its URL. It then inserts a media store row flagged for the chosen
 * sound type, copies the bytes into that row and sets the row as the system default for that type.
 * The reply broadcast is RINGTONE_SET only when every step succeeded; an IOException or
 * RuntimeException at any step leaves it ERROR.
 */
package com.mivorio.dev130378.app269106;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies an audio item (an asset of the given folder, or a remote file) into the media store and
 * makes it the default ringtone, notification or alarm sound (RINGTONE_TYPE, a RingtoneManager
 * TYPE_*). Broadcasts RINGTONE_SET, or ERROR when any step fails.
 */
public class SetRingtoneService extends IntentService {
    static final String AUDIO_ITEM = "com.mivorio.dev130378.app269106.SetRingtoneService.AUDIO_ITEM";
    static final String AUDIO_FOLDER = "com.mivorio.dev130378.app269106.SetRingtoneService.AUDIO_FOLDER";
    static final String RINGTONE_TYPE = "com.mivorio.dev130378.app269106.SetRingtoneService.RINGTONE_TYPE";
    static final String RINGTONE_SET = "com.mivorio.dev130378.app269106.SetRingtoneService.RINGTONE_SET";
    static final String ERROR = "com.mivorio.dev130378.app269106.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Starts as ERROR so that a null intent, a missing item, a live stream or any failure all
        // answer ERROR; only the last step of the try changes it.
        String result = ERROR;
        AudioItem item = intent != null ? (AudioItem) intent.getParcelableExtra(AUDIO_ITEM) : null;
        if (item != null && !item.getSource().isLiveStream()) {
            // Without the extra the type defaults to TYPE_RINGTONE.
            int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
            try {
                InputStream in = item.isAsset()
                        ? getAssets().open(intent.getStringExtra(AUDIO_FOLDER) + "/" + item.getUri())
                        : new URL(item.getUri()).openStream();
                // The display name is the URI's last path segment: "sounds/bell.mp3" gives
                // "bell.mp3", and a URI with no slash stays whole because lastIndexOf returns -1.
                String name = item.getUri().substring(item.getUri().lastIndexOf('/') + 1);
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                // An empty title falls back to that file name.
                values.put(MediaStore.MediaColumns.TITLE, item.getTitle().length() > 0 ? item.getTitle() : name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                // Only the flag that matches the type is true; a type other than these three
                // leaves all of them false.
                values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
                values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
                values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
                values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
                Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                // A refused insert is turned into an IOException, so it ends in ERROR like a
                // failed read.
                if (uri == null) {
                    throw new IOException("The media store refused " + name);
                }
                OutputStream out = getContentResolver().openOutputStream(uri);
                // The finally block closes both streams even when a read or write fails partway.
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                    out.close();
                }
                // The default is set only after the whole copy has finished.
                RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                result = RINGTONE_SET;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                // No permission to write the media store or the system settings.
                e.printStackTrace();
            }
        }
        Intent done = new Intent(result);
        // The reply is sent by action with the DEFAULT category, so a receiver's filter must match
        // both.
        done.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(done);
    }
}
