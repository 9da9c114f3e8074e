/*
 * Exercises the dashboard activity after a full setup: its grid of screen buttons, the click that
 * opens a screen, and the about, share and home menu actions. Menu items are built with
 * ActionBarSherlock's internal classes and passed straight to the activity's handlers, so no real
 * menu inflation or action bar tap is needed. Started activities are read back from the activity's
 * shadow.
 */
package com.mivorio.dev130378.app269106;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;
import com.actionbarsherlock.view.SubMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	private Dashboard_000 dashboard;
	private GridView grid;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so the grid is laid out
		// before the tests read it.
		dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
		grid = (GridView) dashboard.findViewById(R.id.gridview);
	}

	@Test
	public void showsEveryButtonWithTitleSubtitleAndIcon() throws Exception {
		final String[] titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
		// Thirteen buttons are expected, one per entry in the titles array.
		assertEquals(13, grid.getCount());
		final View row = grid.getAdapter().getView(10, null, grid);
		assertEquals(titles[10], ((TextView) row.findViewById(R.id.dashboard_title)).getText().toString());
		assertEquals("Feed", ((TextView) row.findViewById(R.id.dashboard_subtitle)).getText().toString());
		// the icon comes from the loader's thread, delivered on the main thread
		final ImageView icon = (ImageView) row.findViewById(R.id.dashboard_thumbnail);
		// Polls up to 100 times, 20 ms apart (about 2 s), idling the looper each time so the
		// delivered drawable is applied.
		for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(icon.getDrawable());
		assertEquals("Mivorio Radio", dashboard.getSupportActionBar().getTitle());
	}

	@Test
	public void tapStartsTheNamedScreen() {
		// The position is looked up by class name in the resources, so the test does not depend on
		// the order of the buttons.
		final int website = java.util.Arrays.asList(dashboard.getResources().getStringArray(R.array.activity_000_classes))
				.indexOf("Website146119");
		grid.performItemClick(grid.getAdapter().getView(website, null, grid), website, website);
		final Intent started = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Website146119.class.getName(), started.getComponent().getClassName());
		// CLEAR_TOP must be set on the intent so an existing instance of the screen is reused
		// rather than stacked.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void aboutShowsTheDialogWithNameAndVersion() {
		dashboard.onOptionsItemSelected(new ActionMenuItem(dashboard, 0, R.id.about, 0, 0, "About"));
		// The dialog is shown through the main looper, so it exists only after this idle.
		shadowOf(Looper.getMainLooper()).idle();
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("About Mivorio Radio", shadowOf(dialog).getTitle().toString());
		assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
	}

	@Test
	public void shareStartsASendIntent() throws Exception {
		new AppHost();
		final MenuBuilder menu = new MenuBuilder(dashboard);
		dashboard.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.about));
		// The share action provider fills a submenu with share targets; invoking the first one
		// starts the send intent.
		final SubMenu targets = menu.addSubMenu("Share");
		menu.findItem(R.id.share).getActionProvider().onPrepareSubMenu(targets);
		((MenuItemImpl) targets.getItem(0)).invoke();
		final Intent share = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text must include the package name.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(dashboard.getPackageName()));
	}

	@Test
	public void homeReturnsToTheDashboard() {
		// The home item starts the dashboard again with CLEAR_TOP rather than only finishing.
		dashboard.onOptionsItemSelected(new ActionMenuItem(dashboard, 0, android.R.id.home, 0, 0, "Home"));
		final Intent home = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Dashboard_000.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
