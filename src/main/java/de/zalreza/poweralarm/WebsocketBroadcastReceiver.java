/*
 * Defines the local broadcast action and extra names used around WebSocketService. onReceive only
 * logs and sets an OK result.
 */
package de.zalreza.poweralarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WebsocketBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_RESP =
            "de.zalreza.poweralarm.MESSAGE_PROCESSED";

    public static final String ACTION_WEBSOCKET_ONLINE =
            "de.zalreza.poweralarm.WEBSOCKET_ONLINE";
    /**
     * WebSocketService sends this from onClose and onDestroy, and check_connection sends the same
     * string as a literal.
     */
    public static final String ACTION_WEBSOCKET_OFFLINE =
            "de.zalreza.poweralarm.WEBSOCKET_OFFLINE";
    public static final String ACTION_WEBSOCKET_ALIVE =
            "de.zalreza.poweralarm.WEBSOCKET_ALIVE";
    public static final String ACTION_WEBSOCKET_SENDACTION =
            "de.zalreza.poweralarm.WEBSOCKET_SENDACTION";
    /**
     * Extra key from which br_send_action in WebSocketService reads the action's JSON string.
     */
    public static final String PARAMETER_ACTION =
            "de.zalreza.poweralarm.PARAMETER_ACTION";




    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(getClass().getName(), "onReceive");
        setResult(Activity.RESULT_OK, null, null);
    }
}
