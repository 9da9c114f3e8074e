package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles set ringtone broadcast events. 
 */
public class Radio32247$SetRingtoneReceiver extends BroadcastReceiver {
	
	/** The activity getting the events. */
	final Radio32247 activity;
	

	/**
	 * Creates the receiver.
	 * 
	 * @param activity The activity getting the events.
	 */
	public Radio32247$SetRingtoneReceiver(Radio32247 activity) {
		this.activity = activity;
	}

	
	/**
	 * Handles set ringtone broadcast events.
	 * 
	 * @param context The context for this receiver to operate in.
	 * @param intent The broadcast event.
	 */
	@Override
    public void onReceive(Context context, Intent intent) {
		// Both results are received but neither shows anything. Registering the receiver only
		// keeps them from reaching other receivers of this activity.
		String action = intent.getAction();
		if ("com.mivorio.dev130378.app269106.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// nothing is shown when the ringtone was set
		} else if ("com.mivorio.dev130378.app269106.SetRingtoneService.ERROR".equals(action)) {
			// errors are not shown to the user
		}

	}
}
