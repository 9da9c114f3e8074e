package com.mivorio.dev130378.app269106;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stores the feed entries in SQLite (FeedContract.ENTRIES_URI) and each entry's thumbnail JPEG
 * in a file of its own, reached through openFile on the entry's uri.
 */
public class FeedProvider extends ContentProvider {
	private static final int ENTRIES = 1;
	private static final int ENTRY = 2;
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI(FeedContract.AUTHORITY, "entries", ENTRIES);
		matcher.addURI(FeedContract.AUTHORITY, "entries/#", ENTRY);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "rssfeed.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// AUTOINCREMENT never reuses an _id, so a new entry never inherits an old entry's
				// thumbnail file name.
				db.execSQL("CREATE TABLE entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, "
						+ "title TEXT, guid TEXT, link TEXT, media_link TEXT, description TEXT, content TEXT, "
						+ "summary TEXT, pubdate TEXT, updated TEXT, has_date INTEGER, thumb TEXT, last_update TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI that is not a single entry, even one that does not match, reports the list
		// type.
		return matcher.match(uri) == ENTRY ? "vnd.android.cursor.item/vnd.rssfeed.entry"
				: "vnd.android.cursor.dir/vnd.rssfeed.entry";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor;
		if (matcher.match(uri) == ENTRY) {
			// A single-entry URI takes its id from the path and ignores the caller's selection and
			// sort order.
			cursor = helper.getReadableDatabase().query("entries", projection, "_id=?",
					new String[] { uri.getLastPathSegment() }, null, null, null);
		} else {
			cursor = helper.getReadableDatabase().query("entries", projection, selection, selectionArgs, null, null,
					sortOrder);
		}
		// Watching the whole list lets any insert or delete refresh both list and single-entry
		// cursors.
		cursor.setNotificationUri(getContext().getContentResolver(), FeedContract.ENTRIES_URI);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The URI is not checked; every insert goes into the entries table.
		long id = helper.getWritableDatabase().insert("entries", null, values);
		getContext().getContentResolver().notifyChange(FeedContract.ENTRIES_URI, null);
		return ContentUris.withAppendedId(FeedContract.ENTRIES_URI, id);
	}

	/** Deletes the matching rows and their thumbnail files. */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (matcher.match(uri) == ENTRY) {
			// A single-entry URI replaces the caller's selection.
			selection = "_id=?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		// Ids are read first because they are gone once the rows are deleted.
		Cursor cursor = db.query("entries", new String[] { "_id" }, selection, selectionArgs, null, null, null);
		while (cursor.moveToNext()) {
			// The return value of delete is ignored, so entries without a thumbnail cause no
			// error.
			thumbFile(cursor.getLong(0)).delete();
		}
		cursor.close();
		// The count covers rows only, not files.
		int count = db.delete("entries", selection, selectionArgs);
		getContext().getContentResolver().notifyChange(FeedContract.ENTRIES_URI, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Entries are only inserted and deleted.
		throw new UnsupportedOperationException("entries are not updated");
	}

	/** The thumbnail JPEG of one entry: "w" opens it for writing, anything else for reading. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Only single-entry URIs have a file.
		if (matcher.match(uri) != ENTRY) {
			throw new FileNotFoundException(uri.toString());
		}
		File file = thumbFile(ContentUris.parseId(uri));
		// Any mode containing "w", e.g. "rw", opens write-only, creating and truncating the file.
		// Reading an entry that has no thumbnail yet throws FileNotFoundException.
		int flags = mode.contains("w")
				? ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE
				: ParcelFileDescriptor.MODE_READ_ONLY;
		return ParcelFileDescriptor.open(file, flags);
	}

	private File thumbFile(long id) {
		// Kept in the app's internal files directory; mkdirs does nothing when the directory
		// exists.
		File dir = new File(getContext().getFilesDir(), "rss_thumbs");
		dir.mkdirs();
		// E.g. id 42 gives rss_thumbs/42.jpg.
		return new File(dir, id + ".jpg");
	}
}
