/*
 * Receiver registered for SetRingtoneService's RINGTONE_SET and ERROR broadcasts. onReceive only
 * compares the action with those two names and discards the comparison, so neither broadcast
 * changes anything on screen.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio32251$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio32251 activity;

	public Radio32251$SetRingtoneReceiver(Radio32251 radio) {
		activity = radio;
	}

 		@Override
 		public void onReceive(Context context, Intent intent) {
             String action = intent.getAction();
		if (!"com.mivorio.dev130378.app269106.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev130378.app269106.SetRingtoneService.ERROR".equals(action);
		}
 		}
}
