/*
 * Defines action names for HTTP result broadcasts; onReceive only logs and answers RESULT_OK with
 * no data or extras, a result that matters only when the broadcast is ordered.
 */
package de.zalreza.poweralarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class HTTPBroadcastReceiver extends BroadcastReceiver {
	public static final String _ACTION_RESP = "de.zalreza.poweralarm.MESSAGE_PROCESSED";
	public static final String ACTION_RESP_OFFLINE = "de.zalreza.poweralarm.OFFLINE";
	public static final String ACTION_HTTP_ERROR = "de.zalreza.poweralarm.HTTP_ERROR";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(getClass().getName(), "HTTPBroadcastReceiver onReceive");
        setResult(Activity.RESULT_OK, null, null);
    }
}
