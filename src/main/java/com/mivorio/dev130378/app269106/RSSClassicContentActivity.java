/*
 * Pages through one feed's stored entries, one WebView page per entry, starting at the entry the
 * list screen opened. The feed id and start position come from the intent; the cursor is opened in
 * onCreate and closed in onDestroy. Paging uses the same feed filter and "pubdate DESC" order as
 * RSSActivityBase.queryEntries, so a list position gives the same entry here. The action bar title
 * follows the page shown. Up starts the list screen's home intent when one was passed.
 */
package com.mivorio.dev130378.app269106;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Shows the content of one feed's entries, one page each, starting at the entry that was
 * tapped; a swipe moves to the next or previous entry. Up returns to the list screen.
 */
public class RSSClassicContentActivity extends SherlockFragmentActivity {
	/**
	 * Extra keys that RSSActivityBase.openEntry fills in when it opens this screen.
	 */
	static final String EXTRA_FEED_ID = "feed_id";
	static final String EXTRA_POSITION = "position";
	static final String EXTRA_HOME_INTENT = "home_intent";

	private Cursor cursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_content);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Same selection and sort as the list screen; with a different order the passed position
		// would open the wrong entry.
		cursor = getContentResolver().query(FeedContract.ENTRIES_URI,
				new String[] { "_id", "title", "link", "description", "content", "pubdate", "has_date" }, "channel_id=?",
				new String[] { String.valueOf(getIntent().getLongExtra(EXTRA_FEED_ID, 0)) }, "pubdate DESC");
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new CursorPagerAdapter(this, getSupportFragmentManager(), cursor) {
			@Override
			public Fragment createFragment(Cursor cursor) {
				return EntryFragment.create(cursor);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
		// Defaults to 0, the newest entry, when no position was passed.
		int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
		pager.setCurrentItem(position);
		// Called directly because opening at page 0 is no page change, so the listener would leave
		// the title unset.
		showTitle(position);
	}

	private void showTitle(int position) {
		// Positions past the end of the cursor leave the title unchanged.
		if (cursor.moveToPosition(position)) {
			ActivityHelper.setTitle(getSupportActionBar(), cursor.getString(cursor.getColumnIndexOrThrow("title")));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cursor.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Without a home intent, Up falls through to ActivityHelper like the other items.
		Intent home = getIntent().getParcelableExtra(EXTRA_HOME_INTENT);
		if (item.getItemId() == android.R.id.home && home != null) {
			startActivity(home);
			finish();
			return true;
		}
		return ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog id 0 is the about dialog; other ids go to the platform.
		return id == 0 ? AboutDialogs.createAboutDialog(this) : super.onCreateDialog(id);
	}

	/** One entry: its title, date and content (or description when it has no content). */
	public static final class EntryFragment extends Fragment {

		/**
		 * Reads the cursor's current row, so the caller must have moved it to the entry for this
		 * page first.
		 */
		static EntryFragment create(Cursor cursor) {
			String html = cursor.getString(cursor.getColumnIndexOrThrow("content"));
			// Entries with null or empty content show their description.
			if (html == null || html.length() == 0) {
				html = cursor.getString(cursor.getColumnIndexOrThrow("description"));
			}
			// has_date 0 gives an empty date line instead of a converted pubdate.
			String date = cursor.getInt(cursor.getColumnIndexOrThrow("has_date")) != 0
					? DateFormatter.toLocal(cursor.getString(cursor.getColumnIndexOrThrow("pubdate"))) : "";
			Bundle args = new Bundle();
			args.putString("link", cursor.getString(cursor.getColumnIndexOrThrow("link")));
			// The title and date are HTML-escaped, but the content is inserted as HTML without
			// changes.
			args.putString("html", "<h3>" + TextUtils.htmlEncode(cursor.getString(cursor.getColumnIndexOrThrow("title")))
					+ "</h3><p><small>" + TextUtils.htmlEncode(date) + "</small></p>" + html);
			EntryFragment fragment = new EntryFragment();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ExtendedWebView webView = new ExtendedWebView(getActivity());
			// The entry's link is the base URL, so relative links and images in the content
			// resolve against the entry's page.
			webView.loadDataWithBaseURL(getArguments().getString("link"), getArguments().getString("html"), "text/html",
					"utf-8", null);
			return webView;
		}
	}
}
