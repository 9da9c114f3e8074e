package com.mivorio.dev130378.app269106;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar and options menu helpers shared by every screen. The theme style is the action bar
 * colour (never -1, the "not loaded" marker of the screens).
 */
public final class ActivityHelper {

	/**
	 * No instances; every member is static.
	 */
	private ActivityHelper() {
	}

	/**
	 * The colour is read from the resource each call; onCreate calls this only while its colour is
	 * still -1.
	 */
	public static int getThemeStyle(final Activity activity) {
		return activity.getResources().getColor(R.color.secondary_color);
	}

	/**
	 * Title only: the app name and no home button. Otherwise the home button leads back to the
	 * dashboard, shown as the button grid icon when that drawable exists.
	 */
	public static void setupHomeButton(final ActionBar actionBar, final boolean titleOnly, final boolean gridButton) {
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setHomeButtonEnabled(!titleOnly);
		// With the grid icon the home button stays clickable but loses the up arrow. Title-only
		// screens get neither.
		actionBar.setDisplayHomeAsUpEnabled(!titleOnly && !gridButton);
		if (!titleOnly && gridButton) {
			actionBar.setIcon(R.drawable.button_grid);
		}
	}

	public static void applyTheme(final Activity activity, final ActionBar actionBar, final int style) {
		applyActionBarTheme(actionBar, style);
		actionBar.setTitle(activity.getTitle());
	}

	public static String getAppTitle(final Context context, final int style) {
		return context.getString(R.string.app_name);
	}

	public static void applyActionBarTheme(final ActionBar actionBar, final int style) {
		if (actionBar != null) {
			// Without an action bar nothing is painted and no error is raised.
			actionBar.setBackgroundDrawable(new ColorDrawable(style));
		}
	}

	/**
	 * Home/Up returns to the dashboard; About shows dialog 0, which every screen creates with
	 * AboutDialogs.
	 */
	@SuppressWarnings("deprecation")
	public static boolean handleOptionsItem(final Activity activity, final MenuItem item) {
		// A false result lets the caller fall back to the default menu handling.
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home starts the dashboard intent; this screen is not finished here.
			activity.startActivity(Dashboard_000.createIntent(activity));
			return true;
		case R.id.about:
			activity.showDialog(0);
			return true;
		default:
			return false;
		}
	}

	public static void setTitle(final ActionBar actionBar, final CharSequence title) {
		actionBar.setTitle(title);
	}
}
