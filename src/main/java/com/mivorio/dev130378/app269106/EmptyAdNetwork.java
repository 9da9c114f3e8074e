/*
 * An AdProvider that shows nothing: it reports itself disabled, returns false from canShow and
 * tryShow for any input, and gives priority 0.
 */
package com.mivorio.dev130378.app269106;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class EmptyAdNetwork extends AdProvider {
	// implementation
	@Override
	protected final boolean isEnabled() {
		return false;
	}

	@Override
	protected final boolean canShow(final Activity activity, final View target) {
		return false;
	}

	@Override
	public final boolean tryShow(final Activity activity, final ViewGroup target, final PanelDirection direction) {
		return false;
	}

	@Override
	protected final int getPriority() {
		return 0;
	}
}
