package com.mivorio.dev130378.app269106;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import java.io.InputStream;

/**
 * One row per stored entry: title, summary, date and, in the media rows, the entry's stored
 * thumbnail (hidden when the entry has none).
 */
final class RssEntryAdapter extends ResourceCursorAdapter {
	private final boolean showImages;

	RssEntryAdapter(Context context, int rowLayout, Cursor cursor, boolean showImages) {
		// Flags 0 means no auto-requery and no content observer; the owner must swap the cursor to
		// show new entries.
		super(context, rowLayout, cursor, 0);
		this.showImages = showImages;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.title)).setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
		((TextView) view.findViewById(R.id.summary)).setText(cursor.getString(cursor.getColumnIndexOrThrow("summary")));
		TextView date = (TextView) view.findViewById(R.id.date);
		// A row without a date gets blank text, so a recycled row does not keep the previous date.
		boolean hasDate = cursor.getInt(cursor.getColumnIndexOrThrow("has_date")) != 0;
		date.setText(hasDate ? DateFormatter.toLocal(cursor.getString(cursor.getColumnIndexOrThrow("pubdate"))) : "");
		ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
		// Row layouts without a thumbnail view skip the image work entirely.
		if (thumbnail != null) {
			Bitmap bitmap = null;
			String thumb = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
			if (showImages && thumb != null && thumb.length() > 0) {
				// EntryInserter stored the image as a JPEG in the entry's own stream.
				try {
					// The image is read from the entry's own URI; the thumb column only has to be
					// non-empty.
					InputStream in = context.getContentResolver().openInputStream(
							ContentUris.withAppendedId(FeedContract.ENTRIES_URI, cursor.getLong(cursor.getColumnIndexOrThrow("_id"))));
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					// no stored image: the row shows none
				}
			}
			// Setting the bitmap on every bind, null included, clears a recycled row's previous
			// image.
			thumbnail.setImageBitmap(bitmap);
			thumbnail.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
		}
	}
}
