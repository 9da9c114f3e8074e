/*
 * Reads an email address, subject and body from string resources through the application context
 * and passes them, with the given context, to IntentUtils.sendEmail.
 */
package com.mivorio.dev130378.app269106;

import android.content.Context;
import android.content.res.Resources;

public class Email8514 {

	public void runIntent(final Context activity) {
		Context applicationContext = activity.getApplicationContext();
		Resources resources = applicationContext.getResources();
		IntentUtils.sendEmail( 
				activity,
				resources.getString( R.string.Email8514_address ),
				resources.getString( R.string.Email8514_subject ),
				resources.getString( R.string.Email8514_text) );
	}

}
