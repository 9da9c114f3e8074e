package com.mivorio.dev130378.app269106;

import android.view.animation.Animation;

/**
 * Animation listener of a SlidingPanel. The panel builds it but never attaches it to an
 * animation, so its callbacks have nothing to do.
 */
final class PanelAnimationListener implements Animation.AnimationListener {
	/**
	 * The panel is kept, but none of the empty callbacks reads it.
	 */
	final SlidingPanel panel;

	PanelAnimationListener(final SlidingPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onAnimationStart(final Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(final Animation animation) {
	}

	@Override
	public final void onAnimationEnd(final Animation animation) {
	}
}
