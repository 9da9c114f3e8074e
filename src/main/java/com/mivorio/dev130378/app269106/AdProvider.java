package com.mivorio.dev130378.app269106;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of every ad network handler AdFallbackManager keeps. The activity hooks do nothing unless a
 * handler overrides them.
 */
public abstract class AdProvider {
	AdFallbackListener fallbackListener;
	boolean fallbackMode;

	/**
	 * isEnabled and canShow are the checks; tryShow does the placing and reports whether it
	 * worked.
	 */
	protected abstract boolean isEnabled();

	protected abstract boolean canShow(Activity activity, View target);

	public abstract boolean tryShow(Activity activity, ViewGroup target, PanelDirection direction);

	protected abstract int getPriority();

	/**
	 * Reached through AdFallbackManager from the pause, stop and resume hooks respectively; the
	 * defaults do nothing.
	 */
	void onActivityCloseInner(final Activity activity) {
	}

	void onActivityCloseOuter(final Activity activity) {
	}

	void onActivitySelectionChanged(final Activity activity) {
	}
}
