/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts, registered by Radio32250 in
 * onStart and removed in onStop; both branches are empty, so neither broadcast changes anything on
 * screen.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio32250$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio32250 radio;

	public Radio32250$SetRingtoneReceiver(Radio32250 r) {
		radio = r;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		String action = intent.getAction();
		if("com.mivorio.dev130378.app269106.SetRingtoneService.RINGTONE_SET".equals(action)) {

		}
		else if("com.mivorio.dev130378.app269106.SetRingtoneService.ERROR".equals(action)) {

		}
	}
}
