/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts, for which onStart registers
 * it, and keeps the screen passed to its constructor; both actions are matched but neither branch
 * does anything.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio32244$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio32244 activity;
	
	public Radio32244$SetRingtoneReceiver(Radio32244 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if ("com.mivorio.dev130378.app269106.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
        	
        } else if ("com.mivorio.dev130378.app269106.SetRingtoneService.ERROR".equals(intentAction)) {

        }
	}
	
}
