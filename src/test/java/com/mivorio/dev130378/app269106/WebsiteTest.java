/*
 * Checks the website screen and the email dashboard button under Robolectric. openWebsite takes
 * the intent the dashboard tap produces, builds the activity and idles the main looper. The tests
 * then use the ShadowWebView to check the loaded URL, reload calls, history and client callbacks.
 * The progress state is checked twice: through the activity's showProgress field and by counting
 * ProgressBars that are shown in the view tree. The email test only inspects the intent the
 * dashboard returns and starts no activity.
 */
package com.mivorio.dev130378.app269106;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {

	/**
	 * The asset page the screen loads first; links in it are relative to Website146119/.
	 */
	private static final String HOME = "file:///android_asset/Website146119/index.html";

	private static Website146119 openWebsite() {
		final Intent intent = AppHost.tapDashboard("Website146119");
		assertEquals(Website146119.class.getName(), intent.getComponent().getClassName());
		final Website146119 activity = Robolectric.buildActivity(Website146119.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static ShadowWebView web(final Website146119 activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webView1));
	}

	/** Counts the progress spinners on screen (the refresh item's action view while a page loads). */
	private static int shownSpinners(final View view) {
		// isShown is true only when the view and every ancestor are visible, so a hidden refresh
		// action view counts as 0.
		int count = view instanceof ProgressBar && view.isShown() ? 1 : 0;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				count += shownSpinners(((ViewGroup) view).getChildAt(i));
			}
		}
		return count;
	}

	@Test
	public void dashboardButtonOpensAssetPageAndRefreshReloadsIt() throws Exception {
		final Website146119 activity = openWebsite();
		assertEquals(HOME, web(activity).getLastLoadedUrl());
		final InputStream page = activity.getAssets().open("Website146119/index.html");
		// Scanner with delimiter "\\A" reads the whole asset in one token; the check confirms the
		// page really links to more.html, the URL used by the link test below.
		assertTrue(new Scanner(page).useDelimiter("\\A").next().contains("href=\"more.html\""));

		shadowOf(activity).clickMenuItem(R.id.refresh);
		// The refresh menu item must call reload on the WebView exactly once.
		assertEquals(1, web(activity).getReloadInvocations());
	}

	@Test
	public void webClientKeepsLinksInViewSendsMailOutAndTogglesProgress() {
		final Website146119 activity = openWebsite();
		final WebView webView = activity.webView;
		final ShadowWebView shadow = web(activity);

		// The client callbacks are called directly, and the looper is idled after each one so that
		// the menu change they post is drawn before spinners are counted.
		shadow.getWebViewClient().onPageStarted(webView, HOME, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.showProgress);
		assertEquals(1, shownSpinners(activity.getWindow().getDecorView()));
		shadow.getWebViewClient().onPageFinished(webView, HOME);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.showProgress);
		assertEquals(0, shownSpinners(activity.getWindow().getDecorView()));

		final String more = "file:///android_asset/Website146119/more.html";
		// true means the client handled the URL itself: it loads it in the same WebView, and no
		// activity is started.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, more));
		assertEquals(more, shadow.getLastLoadedUrl());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A mailto link is also consumed, but it starts an ACTION_SENDTO intent and leaves the
		// WebView on more.html.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:info@example.com"));
		final Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:info@example.com", mail.getDataString());
		assertEquals(more, shadow.getLastLoadedUrl());
	}

	@Test
	public void backWalksHistoryBeforeLeaving() {
		final Website146119 activity = openWebsite();
		final ShadowWebView shadow = web(activity);
		// Two history entries make the first back press go back to HOME instead of leaving the
		// screen.
		shadow.pushEntryToHistory(HOME);
		shadow.pushEntryToHistory("file:///android_asset/Website146119/more.html");

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(HOME, activity.webView.getUrl());
		assertFalse(activity.isFinishing());

		// With no history left, the second back press finishes the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emailButtonStartsComposerWithItsStrings() {
		// For this button, tapDashboard yields the composer intent itself, and the test checks the
		// mailto data, recipient array, subject and body taken from the button's strings.
		final Intent intent = AppHost.tapDashboard("Email8514");
		assertNotNull(intent);
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals("mailto:info@example.com", intent.getDataString());
		assertArrayEquals(new String[] { "info@example.com" }, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hello from Mivorio Radio", intent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I have a question about the app.", intent.getStringExtra(Intent.EXTRA_TEXT));
	}
}
