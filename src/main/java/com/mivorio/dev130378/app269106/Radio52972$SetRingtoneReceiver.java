/*
 * Receives SetRingtoneService's success and error broadcasts while the activity is started; both
 * actions are matched, and neither leads to any further work.
 */
package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio52972$SetRingtoneReceiver extends BroadcastReceiver {

   final Radio52972 activity;

   public Radio52972$SetRingtoneReceiver(Radio52972 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Nothing to do for either broadcast
      if ("com.mivorio.dev130378.app269106.SetRingtoneService.RINGTONE_SET".equals(action)) {
      }
      else if ("com.mivorio.dev130378.app269106.SetRingtoneService.ERROR".equals(action)) {

      }
   }
}
