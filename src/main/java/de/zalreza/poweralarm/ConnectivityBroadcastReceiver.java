/*
 * Answers every broadcast it receives with RESULT_OK and empty result data, whatever the action;
 * onReceive reads neither action constant.
 */
package de.zalreza.poweralarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ConnectivityBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_OFFLINE = "de.zalreza.poweralarm.OFFLINE";
    public static final String ACTION_ONLINE = "de.zalreza.poweralarm.ONLINE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(this.getClass().getName(),"ConnectivityBroadcastReceiver onReceive");
        // A result goes back to the sender only for an ordered broadcast.
        setResult(Activity.RESULT_OK,null, null);
    }
}
