/*
 * Each run shows the current-time view if finishedFlag is set and hides it if not, then flips the
 * flag, so repeated runs make the view blink; a null view changes nothing.
 */
package com.mivorio.dev130378.app269106;

import android.view.View;

final class BlinkIndicatorTask implements Runnable
{
	final Radio32245 radio;

	BlinkIndicatorTask(final Radio32245 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		boolean flag = false;
		if(radio.currentTimeView == null)
			return;
		if(radio.finishedFlag)
			radio.currentTimeView.setVisibility(View.VISIBLE);
		else
			radio.currentTimeView.setVisibility(View.INVISIBLE);
		radio.finishedFlag = !radio.finishedFlag ? true : flag;
	}
}
