package com.mivorio.dev130378.app269106;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * An RSS list screen: shows the stored entries of the subclass's feed, newest first, and has
 * RssService fetch the feed again on first open (when the stored entries are empty or older
 * than an hour) and on every forced refresh. The subclass sets its layout before onCreate.
 */
public abstract class RSSActivityBase extends SherlockActivity {
	/**
	 * One hour: 60 * 60 * 1000 = 3,600,000 ms.
	 */
	private static final long STALE_MILLIS = 60 * 60 * 1000;
	private static final String[] PROJECTION = { "_id", "title", "summary", "pubdate", "has_date", "thumb", "link",
			"media_link", "last_update" };

	/** The cursor the list adapter shows; kept equal to it when a refresh swaps it. */
	Cursor entryCursor;
	private long feedId;

	private final BroadcastReceiver refreshedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts for other feeds are ignored; a missing feed id reads as 0.
			if (intent.getLongExtra(RssService.EXTRA_FEED_ID, 0) == feedId) {
				// The field is updated along with the adapter, because refresh() and openEntry()
				// read entryCursor.
				entryCursor = queryEntries(RSSActivityBase.this, feedId);
				getListAdapter().changeCursor(entryCursor);
				stopRefreshing();
			}
		}
	};

	protected abstract RssContentMode getContentMode();

	protected abstract void setListAdapter(RssEntryAdapter adapter);

	protected abstract String getFeedUrl();

	protected abstract boolean isShowingImages();

	protected abstract boolean isShowingVideos();

	protected abstract int getRowLayout();

	protected abstract ListView getListView();

	protected abstract RssEntryAdapter getListAdapter();

	protected abstract void startRefreshing();

	protected abstract void stopRefreshing();

	protected abstract Class getClassicActivityClass();

	protected abstract boolean isGridButtonEnabled();

	protected abstract Intent createHomeIntent();

	/** The entries of one feed, newest first. */
	static Cursor queryEntries(Context context, long feedId) {
		return context.getContentResolver().query(FeedContract.ENTRIES_URI, PROJECTION, "channel_id=?",
				new String[] { String.valueOf(feedId) }, "pubdate DESC");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.setupHomeButton(actionBar, false, isGridButtonEnabled());
			ActivityHelper.setTitle(actionBar, getTitle());
		}
		// The feed id is the URL's hashCode widened to long, so the same URL always maps to the
		// same stored entries.
		feedId = getFeedUrl().hashCode();
		entryCursor = queryEntries(this, feedId);
		setListAdapter(new RssEntryAdapter(this, getRowLayout(), entryCursor, isShowingImages()));
		// Registered after the cursor and adapter exist, because onReceive uses both.
		registerReceiver(refreshedReceiver, new IntentFilter(RssService.ACTION_DONE));
		refresh(false);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(refreshedReceiver);
		super.onDestroy();
		entryCursor.close();
	}

	/** Fetches the feed again; without force, only when the stored entries are missing or stale. */
	void refresh(boolean force) {
		// With newest first, row 0 carries the latest last_update; an empty cursor falls through
		// and refreshes.
		if (!force && entryCursor.moveToFirst()) {
			String lastUpdate = entryCursor.getString(entryCursor.getColumnIndexOrThrow("last_update"));
			// A text comparison, so DateFormatter's output must sort as text in time order. An
			// update 30 minutes ago is later than the one-hour cutoff and skips the refresh.
			if (lastUpdate.compareTo(DateFormatter.format(System.currentTimeMillis() - STALE_MILLIS)) > 0) {
				return;
			}
		}
		startRefreshing();
		Intent intent = new Intent(this, RssService.class);
		intent.putExtra(RssService.EXTRA_URL, getFeedUrl());
		intent.putExtra(RssService.EXTRA_FEED_ID, feedId);
		intent.putExtra(RssService.EXTRA_IMAGES, isShowingImages());
		intent.putExtra(RssService.EXTRA_VIDEOS, isShowingVideos());
		startService(intent);
	}

	/** Opens the entry at a cursor position; the header row (-1) opens nothing. */
	void openEntry(int cursorPosition) {
		// Positions past the end are ignored as well.
		if (cursorPosition < 0 || !entryCursor.moveToPosition(cursorPosition)) {
			return;
		}
		// Other content modes open nothing here.
		if (getContentMode() == RssContentMode.SHOW_RSS_CONTENT) {
			Intent intent = new Intent(this, getClassicActivityClass());
			intent.putExtra(RSSClassicContentActivity.EXTRA_FEED_ID, feedId);
			intent.putExtra(RSSClassicContentActivity.EXTRA_POSITION, cursorPosition);
			// Passed on so Up on the content screen can return to this screen.
			intent.putExtra(RSSClassicContentActivity.EXTRA_HOME_INTENT, createHomeIntent());
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			refresh(true);
			return true;
		}
		return ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog id 0 is the about dialog.
		return id == 0 ? AboutDialogs.createAboutDialog(this) : super.onCreateDialog(id);
	}
}
