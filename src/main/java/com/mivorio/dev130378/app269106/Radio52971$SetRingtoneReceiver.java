/*
 * Registered in onStart for the ringtone service's result and error broadcasts and unregistered in
 * onStop; it keeps the screen but acts on neither broadcast.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives ringtone results; no feedback is shown.
 */
public class Radio52971$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio52971 activity;

    public Radio52971$SetRingtoneReceiver(Radio52971 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
