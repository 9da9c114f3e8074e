/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts, which the activity registers
 * it for in onStart and drops in onStop. onReceive reads the action but changes nothing for either
 * one.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio32245$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio32245 owner;
	
    public Radio32245$SetRingtoneReceiver(Radio32245 radio) {
		super();
		owner = radio;
	}
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev130378.app269106.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev130378.app269106.SetRingtoneService.ERROR".equals(action);
        }
    }
}
