/*
 * Scrolls the given ScrollView to x 0 and the trackInfoScrollY of Radio32245, read when the task
 * runs rather than when it is built.
 */
package com.mivorio.dev130378.app269106;

import android.widget.ScrollView;

//Referenced classes of package com.mivorio.dev130378.app269106:
//			Radio32245

final class Radio32245ScrollToPositionTask implements Runnable
{
	final Radio32245 radio;
	final ScrollView view;

	Radio32245ScrollToPositionTask(final Radio32245 radio, final ScrollView view)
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
