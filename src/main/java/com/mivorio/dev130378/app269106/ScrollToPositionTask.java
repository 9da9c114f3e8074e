/*
 * Scrolls the given ScrollView to x 0 and the current trackInfoScrollY of Radio32244.
 */
package com.mivorio.dev130378.app269106;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable
{
	final Radio32244 radio;
	final ScrollView view;

	ScrollToPositionTask(final Radio32244 radio, final ScrollView view)
	{
		this.radio = radio;
		this.view = view;
	}

	@Override
	public final void run()
	{
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
