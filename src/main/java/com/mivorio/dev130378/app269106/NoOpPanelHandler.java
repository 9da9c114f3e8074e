/*
 * An AdProvider that declines every request: it reports itself disabled, refuses to show for any
 * view or panel, and has priority zero.
 */
package com.mivorio.dev130378.app269106;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpPanelHandler extends AdProvider {
	
	@Override
	protected final boolean isEnabled() {
		return false;
	}

	@Override
	protected final boolean canShow(Activity context, View view) {
		return false;
	}

	@Override
	public final boolean tryShow(Activity context, ViewGroup viewPanel, PanelDirection direction) {
		return false;
	}

	@Override
	protected final int getPriority() {
		return 0;
	}
}
