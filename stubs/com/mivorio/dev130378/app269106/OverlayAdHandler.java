// Stand-in for an ad network handler: the network cannot be had here, so it is never enabled and
// shows nothing.
package com.mivorio.dev130378.app269106;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

final class OverlayAdHandler extends AdProvider {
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
