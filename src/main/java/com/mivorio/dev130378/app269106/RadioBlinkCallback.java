/*
 * Switches the current time view between visible and invisible on each run by flipping
 * radio.unusedFlag. It does nothing when the view is null, and it does not post itself again.
 */
package com.mivorio.dev130378.app269106;

import android.view.View;

final class RadioBlinkCallback
    implements Runnable
{

    final Radio32244 radio;

    RadioBlinkCallback(Radio32244 radio32244)
    {
        radio=radio32244;
    }

    @Override
    public final void run()
    {
        if(radio.currentTimeView != null)
        {
	        if(radio.unusedFlag)
	        {
	            radio.currentTimeView.setVisibility(View.VISIBLE);
	        } else
	        {
	            radio.currentTimeView.setVisibility(View.INVISIBLE);
	        }
	        radio.unusedFlag = !radio.unusedFlag;
        }
    }
}
