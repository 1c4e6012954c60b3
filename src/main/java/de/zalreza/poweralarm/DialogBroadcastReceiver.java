/*
 * Answers any broadcast it receives by setting the result code to RESULT_OK with no data or
 * extras. Only a sender of an ordered broadcast can see that result.
 */
package de.zalreza.poweralarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DialogBroadcastReceiver extends BroadcastReceiver {

	public static final String ACTION_FEEDBACK_SENT       = "de.zalreza.poweralarm.FEEDBACK_SENT";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(this.getClass().getName(),"DialogBroadcastReceiver onReceive");

		setResult(Activity.RESULT_OK,null, null);
	}
}
