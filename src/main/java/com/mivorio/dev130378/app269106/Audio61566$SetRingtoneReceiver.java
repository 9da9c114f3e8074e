package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Both ringtone results are received but, as on the radio screens, cause no change on screen.
 */
public class Audio61566$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio61566 activity;

	public Audio61566$SetRingtoneReceiver(Audio61566 activity) {
		this.activity = activity;
	}

	/**
	 * Registered in onStart for RINGTONE_SET and ERROR; both arrive here and change nothing.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
