/*
 * Launches the app the way the launcher would and replays a -Dopen path of taps, printing each
 * screen and saving a screenshot. start resolves the launcher activity through the package manager
 * and builds it with launch, which idles and then calls show. Each step then goes to tap, which
 * tries, in order, a pending context menu entry, a button in a showing dialog, an adapter row, an
 * options menu item and a button on the screen. After a tap it reports any new dialog or started
 * intent, launching in-package activities so the next step acts on them. State kept between steps:
 * the screenshot counter and a context menu left by a "hold:" step, which only the next step can
 * use.
 */
package com.mivorio.dev130378.app269106;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start under Robolectric, the app's host here: starts the manifest's launcher activity as
 * Android would, prints what the screen shows and writes a screenshot to target/screens/. With
 * -Dopen="A > B" it taps each named grid/list row, options-menu item or visible button (of the open
 * dialog or the screen, by the start of its text or content description) in turn and shows what
 * opens, and the toast that the step showed; "hold:<row>" long-presses a row (its long-click
 * listener, or the screen's context menu, whose entry the next step names). The host's part
 * (services, media, the local web server) is AppHost's.
 * Run: mvn -q test -Dtest=StartApp [-Dopen="Website"]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * Counter for screenshot file names: screen0.png, screen1.png and so on, in the order shots
	 * are taken.
	 */
	private int shot = 0;
	private AppHost host;
	/**
	 * Context menu built by a "hold:" step; the next tap call tries it first and then clears it.
	 */
	private ContextMenuBuilder held;

	@Test
	public void start() throws Exception {
		AppHost.startWebServer();
		host = new AppHost();
		final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first launcher activity the package manager resolves; get(0) throws if the
		// manifest declares none.
		final List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		Activity activity = launch(new Intent(main).setClassName(main.getPackage(), found.get(0).activityInfo.name));
		final String open = System.getProperty("open", "");
		// Steps are separated by ">", trimmed, and blank ones are skipped; for example, "Rss >
		// hold:Item" gives two steps.
		for (final String step : open.split(">")) {
			if (step.trim().length() == 0) {
				continue;
			}
			System.out.println("\n>>> tap \"" + step.trim() + "\"");
			// The toast shadow is reset so that the toast printed afterwards is the one this step
			// showed.
			ShadowToast.reset();
			final Activity next = tap(activity, step.trim());
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			// A null result means no in-package activity opened, so the next step acts on the same
			// screen.
			if (next != null) {
				activity = next;
			}
		}
	}

	private Activity launch(final Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		final Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		final Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		show(activity);
		return activity;
	}

	/** Taps a context menu entry, button, row or menu item, or holds a row; returns the activity that opened, if one did. */
	private Activity tap(final Activity activity, final String label) throws Exception {
		// The dialog state before the tap is kept so that afterwards only a newly shown dialog is
		// reported.
		final Dialog before = ShadowDialog.getLatestDialog();
		final boolean wasShowing = before != null && before.isShowing();
		final AdapterView<?> list = findAdapterView(activity.getWindow().getDecorView());
		final boolean hold = label.startsWith("hold:");
		// Strips the 5-character "hold:" prefix; the row text to find is the rest, trimmed.
		final String text = hold ? label.substring(5).trim() : label;
		// A held menu is matched against the whole label and is cleared whether or not an entry
		// matched, so it lasts for one step only.
		boolean tapped = held != null && AppHost.contextItem(activity, held, label);
		held = null;
		// Buttons of a dialog that was already showing are tried before rows, menu items and
		// screen buttons; hold steps never press buttons.
		if (!tapped && wasShowing && !hold) {
			tapped = press(before.getWindow().getDecorView(), label);
		}
		if (list != null) {
			for (int i = 0; i < list.getCount() && !tapped; i++) {
				// Each row is built fresh with no convert view, so rows outside the visible area
				// are found too; the match must equal one of the row's texts exactly.
				final View row = list.getAdapter().getView(i, null, list);
				if (texts(row).contains(text)) {
					final long id = list.getAdapter().getItemId(i);
					if (!hold) {
						list.performItemClick(row, i, id);
					} else if (list.getOnItemLongClickListener() == null || !list.getOnItemLongClickListener().onItemLongClick(list, row, i, id)) {
						held = AppHost.contextMenu(activity, list, i);
						final List<String> titles = new ArrayList<String>();
						for (int j = 0; j < held.size(); j++) {
							titles.add(String.valueOf(held.getItem(j).getTitle()));
						}
						System.out.println(titles.isEmpty() ? "no context menu" : "context menu: " + held.getHeaderTitle() + " " + titles);
						// Returning here skips idle and the dialog and intent checks; the printed
						// entries are what the next step can name.
						return null;
					}
					tapped = true;
				}
			}
		}
		if (!tapped) {
			for (final MenuItem item : menuItems(activity)) {
				// Menu titles are matched whole and ignoring case, unlike buttons, which match by
				// prefix.
				if (label.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
					if (item.getActionProvider() != null && item.getActionProvider().hasSubMenu()) {
						// an action provider's list (Share): pick its first entry
						final com.actionbarsherlock.view.SubMenu choices = new MenuBuilder(activity).addSubMenu(label);
						item.getActionProvider().onPrepareSubMenu(choices);
						((com.actionbarsherlock.internal.view.menu.MenuItemImpl) choices.getItem(0)).invoke();
					} else if (item.getActionProvider() == null || !item.getActionProvider().onPerformDefaultAction()) {
						// menuItems only fills the menu for these two activity types, so any item
						// reaching this point belongs to one of them.
						if (activity instanceof SherlockActivity) {
							((SherlockActivity) activity).onOptionsItemSelected(item);
						} else {
							((SherlockListActivity) activity).onOptionsItemSelected(item);
						}
					}
					tapped = true;
				}
			}
		}
		if (!tapped && !hold) {
			// Buttons on the screen itself are the last resort, and are skipped for hold steps.
			tapped = press(activity.findViewById(android.R.id.content), label);
		}
		// Idles even after a miss, so work started by a partial match still runs before returning.
		idle();
		if (!tapped) {
			System.out.println("no row, menu item or button \"" + label + "\"");
			return null;
		}
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog is reported only when it is showing now and is either a different dialog or was
		// hidden before the tap.
		if (dialog != null && (dialog != before || !wasShowing) && dialog.isShowing()) {
			System.out.println("dialog: " + shadowOf(dialog).getTitle());
			System.out.println("  " + texts(dialog.getWindow().getDecorView()));
			screenshot(dialog.getWindow().getDecorView());
		}
		// Takes the next started activity intent, so the same intent is not reported twice.
		final Intent started = shadowOf(activity).getNextStartedActivity();
		if (started == null) {
			show(activity);
			return null;
		}
		// Intents for this package are launched in place; others, such as choosers or mail
		// intents, are printed with their extras.
		if (started.getComponent() != null && started.getComponent().getPackageName().equals(activity.getPackageName())) {
			return launch(started);
		}
		System.out.println("started intent: " + started + describe(started.getExtras()));
		return null;
	}

	private void show(final Activity activity) throws Exception {
		System.out.println("screen: " + activity.getClass().getSimpleName());
		if (activity instanceof SherlockActivity) {
			System.out.println("action bar title: " + ((SherlockActivity) activity).getSupportActionBar().getTitle());
		} else if (activity instanceof SherlockListActivity) {
			System.out.println("action bar title: " + ((SherlockListActivity) activity).getSupportActionBar().getTitle());
		}
		final AdapterView<?> list = findAdapterView(activity.getWindow().getDecorView());
		if (list != null) {
			for (int i = 0; i < list.getCount(); i++) {
				System.out.println("  row " + i + ": " + texts(list.getAdapter().getView(i, null, list)));
			}
		}
		System.out.println("texts: " + texts(activity.findViewById(android.R.id.content)));
		final android.webkit.WebView web = findWebView(activity.getWindow().getDecorView());
		if (web != null) {
			System.out.println("web page: " + shadowOf(web).getLastLoadedUrl());
		}
		final List<String> titles = new ArrayList<String>();
		for (final MenuItem item : menuItems(activity)) {
			titles.add(String.valueOf(item.getTitle()));
		}
		System.out.println("options menu: " + titles);
		screenshot(activity.getWindow().getDecorView());
	}

	private static List<MenuItem> menuItems(final Activity activity) {
		// The options menu is rebuilt through onCreateOptionsMenu and onPrepareOptionsMenu on a
		// fresh MenuBuilder, and only visible items are kept, so both tap and show see what the
		// user would.
		final MenuBuilder menu = new MenuBuilder(activity);
		if (activity instanceof SherlockActivity) {
			((SherlockActivity) activity).onCreateOptionsMenu(menu);
			((SherlockActivity) activity).onPrepareOptionsMenu(menu);
		} else if (activity instanceof SherlockListActivity) {
			((SherlockListActivity) activity).onCreateOptionsMenu(menu);
			((SherlockListActivity) activity).onPrepareOptionsMenu(menu);
		}
		final List<MenuItem> items = new ArrayList<MenuItem>();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				items.add(menu.getItem(i));
			}
		}
		return items;
	}

	/** Presses the first visible, clickable view whose text or content description starts with the label. */
	private static boolean press(final View view, final String label) {
		// Invisible subtrees are not searched, and AdapterViews are skipped because their rows are
		// handled by tap's row search.
		if (view == null || view.getVisibility() != View.VISIBLE || view instanceof AdapterView) {
			return false;
		}
		// The text is checked first, then the content description, as a case-insensitive prefix:
		// for example, label "web" matches "Website". Only clickable views are pressed, but the
		// children of a non-clickable match are still searched.
		for (final CharSequence name : new CharSequence[] { view instanceof TextView ? ((TextView) view).getText() : null, view.getContentDescription() }) {
			if (view.isClickable() && name != null && name.toString().regionMatches(true, 0, label, 0, label.length())) {
				view.performClick();
				return true;
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (press(((ViewGroup) view).getChildAt(i), label)) {
				return true;
			}
		}
		return false;
	}

	private void screenshot(final View view) throws Exception {
		// Width is fixed at 480 and height is capped at 800; Math.max(1, ...) keeps createBitmap
		// from being given a zero size when the view measures empty.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		final File file = new File("target/screens/screen" + (shot++) + ".png");
		file.getParentFile().mkdirs();
		final FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file);
	}

	private static AdapterView<?> findAdapterView(final View view) {
		// Returns the first visible AdapterView found depth-first; a hidden one is passed over and
		// its children are still searched.
		if (view instanceof AdapterView && view.getVisibility() == View.VISIBLE) {
			return (AdapterView<?>) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final AdapterView<?> found = findAdapterView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static android.webkit.WebView findWebView(final View view) {
		if (view instanceof android.webkit.WebView) {
			return (android.webkit.WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final android.webkit.WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static List<String> texts(final View view) {
		final List<String> texts = new ArrayList<String>();
		// A TextView adds its text only when the text is non-empty. Other views add their content
		// description. Children of AdapterViews are left out, because their rows are listed
		// separately.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (!(view instanceof TextView) && view.getVisibility() == View.VISIBLE && view.getContentDescription() != null) {
			texts.add(view.getContentDescription().toString());
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView) && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	private static String describe(final Bundle extras) {
		if (extras == null) {
			return "";
		}
		final StringBuilder text = new StringBuilder();
		for (final String key : extras.keySet()) {
			final Object value = extras.get(key);
			text.append("\n  ").append(key).append(" = ")
					.append(value instanceof Object[] ? java.util.Arrays.toString((Object[]) value) : value)
					.append(value instanceof Intent ? describe(((Intent) value).getExtras()) : "");
		}
		return text.toString();
	}

	/** Lets the app's threads, services and the main looper run for a moment. */
	private void idle() throws Exception {
		// The main looper's clock is advanced two seconds between two host pumps, so delayed
		// main-thread posts up to that point run, and work on either side gets a turn.
		host.pump(1000, null);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		host.pump(500, null);
	}
}
