/*
 * Starts an animation on a view when posted later, holding the view only weakly so a pending post
 * does not keep it alive; collected or GONE views are skipped, while INVISIBLE ones still animate.
 */
package com.mivorio.dev130378.app269106;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class DelayedAnimationStarter implements Runnable {
	private final WeakReference viewRef;
	private final Animation anim;

	public DelayedAnimationStarter(final View view, final Animation anim) {
		this.viewRef = new WeakReference(view);
		this.anim = anim;
	}

	@Override
	public final void run() {
		final View view = (View) viewRef.get();
		final Animation anim = this.anim;

		if (view != null && anim != null && view.getVisibility() != View.GONE) {
			view.startAnimation(anim);
		}
	}
}
