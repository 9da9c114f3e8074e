package com.mivorio.dev130378.app269106;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Lifecycle hooks every screen calls. The screens hand their content layout over on create, and
 * every launch from the dashboard goes through launch(..). Resume, pause, stop, back and destroy
 * are handed on to the ad handlers through AdFallbackManager.
 */
public final class ActivityHooks {

	private ActivityHooks() {
	}

	/**
	 * For screens without a side panel: no direction and no sliding panel.
	 */
	public static void onCreate(final Activity activity, final LinearLayout contentLayout) {
		onCreate(activity, contentLayout, PanelDirection.NONE, false);
	}

	public static void onCreate(final Activity activity, final LinearLayout contentLayout,
			final PanelDirection direction, final boolean slidingPanel) {
	}

	public static void onStart(final Activity activity) {
	}

	public static void onRestart() {
	}

	/**
	 * Resume counts as a change of the selected screen for the ad handlers.
	 */
	public static void onResume(final Activity activity) {
		AdFallbackManager.onActivitySelectionChanged(activity);
	}

	/**
	 * Pause closes the inner level and stop the outer one, in that order of the lifecycle.
	 */
	public static void onPause(final Activity activity) {
		AdFallbackManager.onActivityCloseInner(activity);
	}

	public static void onStop(final Activity activity) {
		AdFallbackManager.onActivityCloseOuter(activity);
	}

	public static void onDestroy(final Activity activity) {
		AdFallbackManager.onActivityDestroyed();
	}

	public static void onBackPressed(final Activity activity) {
		AdFallbackManager.onActivityFinish();
	}

	public static void beforeLaunch() {
	}

	/**
	 * Runs the launch task; ActivityLauncher starts every screen through here.
	 */
	public static void launch(final Activity activity, final Runnable task) {
		// The task runs at once on the calling thread; nothing is deferred or skipped.
		task.run();
	}
}
